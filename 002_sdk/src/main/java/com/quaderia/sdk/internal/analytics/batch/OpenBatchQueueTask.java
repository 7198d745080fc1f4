package com.quaderia.sdk.internal.analytics.batch;

import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.InMemoryObjectQueue;
import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.events.AnalyticsEvents;
import com.quaderia.sdk.internal.log.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Runnable that opens the batch queue file under the given directory, wraps the queue in a
 * BatchUploadQueue and passes that to EventBus.getInstance().post.
 */
public final class OpenBatchQueueTask implements Runnable {
    private File dir;
    private FileObjectQueue.Converter converter;

    public OpenBatchQueueTask(File dir, FileObjectQueue.Converter converter) {
        this.dir = dir;
        this.converter = converter;
    }

    @Override
    public final void run() {
        BatchUploadQueue queue;
        // The name "batch_queue" keeps this file apart from the "event_queue" file kept in the
        // same kind of directory.
        File queueFile = new File(this.dir, "batch_queue");
        FileObjectQueue persistentQueue = null;
        // Set only when the constructor throws IOException; any other exception leaves run() and
        // nothing is passed on.
        boolean hasFailed = false;
        try {
            persistentQueue = new FileObjectQueue(queueFile, this.converter);
        } catch (IOException e) {
            Logger.debug("Failed to create persistent queue. Using only in memory queue");
            hasFailed = true;
        }
        // Fall back to an in-memory queue when the file-backed one can't be opened
        if (hasFailed) {
            queue = new BatchUploadQueue(new InMemoryObjectQueue());
        } else {
            queue = new BatchUploadQueue(persistentQueue);
        }
        EventBus.getInstance().post(new AnalyticsEvents.BatchQueueInitializedEvent(queue));
    }
}
