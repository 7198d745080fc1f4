package com.quaderia.sdk.internal.analytics.events;

/**
 * Writes one event into the event queue. Runs on the background executor, so the caller is not
 * held up by the file write.
 */
public final class Lordeza_2 implements Runnable {
    private com.quaderia.sdk.internal.analytics.Tergeo queue;
    private Orchideous event;

    public Lordeza_2(com.quaderia.sdk.internal.analytics.Tergeo eventQueue, Orchideous event) {
        this.queue = eventQueue;
        this.event = event;
    }

    @Override
    public final void run() {
        queue.Lordeza(new Flipendo(event));
    }
}
