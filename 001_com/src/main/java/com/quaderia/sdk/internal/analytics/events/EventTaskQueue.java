package com.quaderia.sdk.internal.analytics.events;

import com.quaderia.sdk.internal.analytics.TaskQueue;

import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.InMemoryObjectQueue;

/**
 * Event queue: holds EventEntry entries, in the queue file or in memory.
 */
public final class EventTaskQueue extends TaskQueue {
    public EventTaskQueue(InMemoryObjectQueue queue) {
        super(queue);
    }

    public EventTaskQueue(FileObjectQueue queue) {
        super(queue);
    }

    @Override
    public final void add(Object entry) {
        // The cast makes a non-EventEntry argument fail with ClassCastException before the
        // superclass sees it.
        super.add((EventEntry) entry);
    }
}
