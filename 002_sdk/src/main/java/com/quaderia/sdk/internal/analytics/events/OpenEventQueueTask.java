package com.quaderia.sdk.internal.analytics.events;

import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.InMemoryObjectQueue;
import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.events.AnalyticsEvents;
import com.quaderia.sdk.internal.log.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Runnable that opens the event queue file under the given directory, wraps it in an
 * EventTaskQueue and passes the result to EventBus.
 */
public final class OpenEventQueueTask implements Runnable {
    private File dir;
    private FileObjectQueue.Converter converter;

    public OpenEventQueueTask(File dir, FileObjectQueue.Converter converter) {
        this.dir = dir;
        this.converter = converter;
    }

    @Override
    public final void run() {
        EventTaskQueue queue;
        // The name "event_queue" keeps this file apart from "batch_queue".
        File queueFile = new File(this.dir, "event_queue");
        FileObjectQueue persistentQueue = null;
        // Set only on IOException; any other exception from the constructor escapes run() and no
        // queue is passed on.
        boolean hasFailed = false;
        try {
            persistentQueue = new FileObjectQueue(queueFile, this.converter);
        } catch (IOException e) {
            Logger.debug("Failed to create persistent queue. Using only in memory queue");
            hasFailed = true;
        }
        // Fall back to an in-memory queue when the file-backed one can't be opened
        if (hasFailed) {
            queue = new EventTaskQueue(new InMemoryObjectQueue());
        } else {
            queue = new EventTaskQueue(persistentQueue);
        }
        EventBus.getInstance().post(new AnalyticsEvents.EventQueueInitializedEvent(queue));
    }
}
