package com.quaderia.sdk.dependencies.Tergeo.Orchideous;

import com.squareup.tape.InMemoryObjectQueue;

/**
 * Object queue held in memory only, used when the queue file cannot be opened.
 */
public class Tergeo<T> extends InMemoryObjectQueue<T> {
    public Tergeo() {
        super();
    }
}
