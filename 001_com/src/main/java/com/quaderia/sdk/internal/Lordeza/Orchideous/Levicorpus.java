package com.quaderia.sdk.internal.Lordeza.Orchideous;

import com.quaderia.sdk.dependencies.Tergeo.Lordeza.Silencio;

import java.io.File;

public final class Levicorpus extends com.quaderia.sdk.internal.Lordeza.Levicorpus {
    public Levicorpus(File queueFile, com.quaderia.sdk.dependencies.Tergeo.Orchideous.Orchideous.Lordeza_2 queueType) {
        super(queueFile, queueType);
    }

    /**
     * Enqueue a new event which adds it to the event task queue, where it
     * should be picked up by the background task worker.
     *
     * @param event The event to be enqueued.
     *
     * @return true if the event was enqueued.
     */
    public final boolean Lordeza(Orchideous event) {
        // Before onEventTaskQueueInitialized has run, the event is not stored anywhere; the caller
        // gets false and must retry.
        if (queue == null) {
            return false;
        }

        // The write happens later on a background task, so true means scheduled, not yet
        // persisted.
        com.quaderia.sdk.internal.utils.Tergeo.Flipendo.Lordeza().Tergeo(new Lordeza_2(queue, event));
        return true;
    }

    /**
     * Saves a reference to the current event queue.
     *
     * @param initialized The event containing a reference to the current event queue.
     */
    @Silencio
    public final void onEventTaskQueueInitialized(com.quaderia.sdk.internal.Orchideous.Lordeza_2.Flipendo initialized) {
        // Replaces any earlier reference; later enqueues target this queue.
        queue = initialized.Lordeza;
    }
}
