package com.quaderia.sdk.internal.analytics.events;

import com.quaderia.sdk.dependencies.squareup.otto.Subscribe;
import com.squareup.tape.FileObjectQueue;
import com.quaderia.sdk.internal.analytics.PersistentQueue;
import com.quaderia.sdk.internal.events.AnalyticsEvents;
import com.quaderia.sdk.internal.utils.tasks.TaskExecutor;

import java.io.File;

public final class EventQueue extends PersistentQueue {
    public EventQueue(File queueFile, FileObjectQueue.Converter converter) {
        super(queueFile, converter);
    }

    /**
     * Enqueue a new event which adds it to the event task queue, where it
     * should be picked up by the background task worker.
     *
     * @param event The event to be enqueued.
     *
     * @return true if the event was enqueued.
     */
    public final boolean enqueue(Event event) {
        // Before onEventTaskQueueInitialized has run, the event is not stored anywhere; the caller
        // gets false and must retry.
        if (queue == null) {
            return false;
        }

        // The write happens later on a background task, so true means scheduled, not yet
        // persisted.
        TaskExecutor.getInstance().runOnIoThread(new EnqueueEventTask(queue, event));
        return true;
    }

    /**
     * Saves a reference to the current event queue.
     *
     * @param initialized The event containing a reference to the current event queue.
     */
    @Subscribe
    public final void onEventTaskQueueInitialized(AnalyticsEvents.EventQueueInitializedEvent initialized) {
        // Replaces any earlier reference; later enqueues target this queue.
        queue = initialized.queue;
    }
}
