package com.quaderia.sdk.dependencies.Tergeo.Orchideous;


/**
 * Object queue held in memory only, used when the queue file cannot be opened.
 */
public class Tergeo<T> extends com.squareup.tape.InMemoryObjectQueue<T> {
    public Tergeo() {
        super();
    }
}
