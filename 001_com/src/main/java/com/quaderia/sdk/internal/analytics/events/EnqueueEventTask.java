package com.quaderia.sdk.internal.analytics.events;

/**
 * Writes one event into the event queue. Runs on the background executor, so the caller is not
 * held up by the file write.
 */
public final class EnqueueEventTask implements Runnable {
    private com.quaderia.sdk.internal.analytics.TaskQueue queue;
    private Event event;

    public EnqueueEventTask(com.quaderia.sdk.internal.analytics.TaskQueue eventQueue, Event event) {
        this.queue = eventQueue;
        this.event = event;
    }

    @Override
    public final void run() {
        queue.add(new EventEntry(event));
    }
}
