package com.quaderia.sdk.dependencies.squareup.tape;


/**
 * Object queue held in memory only, used when the queue file cannot be opened.
 */
public class InMemoryObjectQueue<T> extends com.squareup.tape.InMemoryObjectQueue<T> {
    public InMemoryObjectQueue() {
        super();
    }
}
