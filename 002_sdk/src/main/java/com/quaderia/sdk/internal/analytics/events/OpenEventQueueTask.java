package com.quaderia.sdk.internal.analytics.events;

import com.quaderia.sdk.internal.EventBus;

import java.io.File;
import java.io.IOException;

/**
 * Runnable that opens the event queue file under the given directory, wraps it in a
 * Prior_Incantato and passes the result to Incendio.
 */
public final class OpenEventQueueTask implements Runnable {
    private File files;
    private com.quaderia.sdk.dependencies.squareup.tape.FileObjectQueue.Converter listener;

    public OpenEventQueueTask(File files, com.quaderia.sdk.dependencies.squareup.tape.FileObjectQueue.Converter listener) {
        this.files = files;
        this.listener = listener;
    }

    @Override
    public final void run() {
        EventTaskQueue queue;
        // The name "event_queue" keeps this file apart from "batch_queue".
        File inputTransportFile = new File(this.files, "event_queue");
        com.quaderia.sdk.dependencies.squareup.tape.FileObjectQueue persistentQueue = null;
        // Set only on IOException; any other exception from the constructor escapes run() and no
        // queue is passed on.
        boolean hasFailed = false;
        try {
            persistentQueue = new com.quaderia.sdk.dependencies.squareup.tape.FileObjectQueue(inputTransportFile, this.listener);
        } catch (IOException e) {
            com.quaderia.sdk.internal.log.Logger.debug("Failed to create persistent queue. Using only in memory queue");
            hasFailed = true;
        }
        // Fall back to an in-memory queue when the file-backed one can't be opened
        if (hasFailed) {
            queue = new EventTaskQueue(new com.quaderia.sdk.dependencies.squareup.tape.InMemoryObjectQueue());
        } else {
            queue = new EventTaskQueue(persistentQueue);
        }
        EventBus.getInstance().post(new com.quaderia.sdk.internal.events.AnalyticsEvents.EventQueueInitializedEvent(queue));
    }
}
