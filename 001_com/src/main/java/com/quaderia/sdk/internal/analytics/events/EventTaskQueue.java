package com.quaderia.sdk.internal.analytics.events;

/**
 * Event queue: holds Flipendo entries, in the queue file or in memory.
 */
public final class EventTaskQueue extends com.quaderia.sdk.internal.analytics.TaskQueue {
    public EventTaskQueue(com.quaderia.sdk.dependencies.squareup.tape.InMemoryObjectQueue queue) {
        super(queue);
    }

    public EventTaskQueue(com.quaderia.sdk.dependencies.squareup.tape.FileObjectQueue queue) {
        super(queue);
    }

    @Override
    public final void add(Object event) {
        // The cast makes a non-Flipendo argument fail with ClassCastException before the
        // superclass sees it.
        super.add((EventEntry) event);
    }
}
