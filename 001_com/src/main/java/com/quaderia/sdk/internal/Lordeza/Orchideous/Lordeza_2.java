package com.quaderia.sdk.internal.Lordeza.Orchideous;

/**
 * Writes one event into the event queue. Runs on the background executor, so the caller is not
 * held up by the file write.
 */
public final class Lordeza_2 implements Runnable {
    private com.quaderia.sdk.internal.Lordeza.Tergeo queue;
    private Orchideous event;

    public Lordeza_2(com.quaderia.sdk.internal.Lordeza.Tergeo eventQueue, Orchideous event) {
        this.queue = eventQueue;
        this.event = event;
    }

    @Override
    public final void run() {
        queue.Lordeza(new Flipendo(event));
    }
}
