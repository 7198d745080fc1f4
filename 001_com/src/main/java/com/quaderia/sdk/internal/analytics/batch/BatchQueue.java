package com.quaderia.sdk.internal.analytics.batch;

import com.quaderia.sdk.dependencies.squareup.otto.Subscribe;
import com.squareup.tape.FileObjectQueue;
import com.quaderia.sdk.internal.analytics.PersistentQueue;
import com.quaderia.sdk.internal.events.AnalyticsEvents;
import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.utils.tasks.TaskExecutor;

import java.io.File;

public final class BatchQueue extends PersistentQueue {
    public BatchQueue(File queueFile, FileObjectQueue.Converter converter) {
        super(queueFile, converter);
    }

    /**
     * Schedules an upload of the next batch, if the batch queue is known.
     */
    public final void uploadNext() {
        // queue stays null until onBatchQueueInitialized runs. Uploads requested before then are
        // dropped, not deferred.
        if (queue == null) {
            return;
        }

        TaskExecutor.getInstance().runOnIoThread(new BatchUploadTask(queue));
    }

    /**
     * Pulls the next batch of events and enqueues it as an upload task.
     *
     * @param uploaded The event fired when a batch has successfully been uploaded.
     */
    @Subscribe
    public final void onBatchUploaded(AnalyticsEvents.BatchUploadedEvent uploaded) {
        Logger.debug("Batch of events uploaded");

        if (queue != null && queue.size() > 0) {
            // The RemoveUploadedBatchTask task is handed to the executor before the next upload task is.
            TaskExecutor.getInstance().runOnIoThread(new RemoveUploadedBatchTask(this.queue));

            uploadNext();
        }
    }

    /**
     * Pulls the next batch of events and enqueues it as an upload task.
     *
     * @param enqueued The event fired when a new batch is enqueued.
     */
    @Subscribe
    public final void onBatchEnqueued(AnalyticsEvents.BatchEnqueuedEvent enqueued) {
        // Each enqueued batch triggers one upload attempt.
        uploadNext();
    }

    /**
     * Saves a reference to the current batch queue.
     *
     * @param initialized The event containing a reference to the current batch queue.
     */
    @Subscribe
    public final void onBatchQueueInitialized(AnalyticsEvents.BatchQueueInitializedEvent initialized) {
        // Replaces any earlier reference, so later uploads and enqueues use the newest queue.
        queue = initialized.queue;
    }
}
