package com.quaderia.sdk.internal.analytics.events;

import com.quaderia.sdk.internal.analytics.TaskQueue;

/**
 * Writes one event into the event queue. Runs on the background executor, so the caller is not
 * held up by the file write.
 */
public final class EnqueueEventTask implements Runnable {
    private TaskQueue queue;
    private Event event;

    public EnqueueEventTask(TaskQueue eventQueue, Event event) {
        this.queue = eventQueue;
        this.event = event;
    }

    @Override
    public final void run() {
        queue.add(new EventEntry(event));
    }
}
