package com.quaderia.sdk.internal.analytics.batch;

import com.quaderia.sdk.internal.analytics.TaskQueue;
import com.quaderia.sdk.internal.log.Logger;

/**
 * Removes the head of the batch queue once it has been uploaded. The upload task only peeks at it,
 * so a failed upload leaves the batch in place for the next attempt.
 */
public final class RemoveUploadedBatchTask implements Runnable {
    private TaskQueue queue;

    public RemoveUploadedBatchTask(TaskQueue batchQueue) {
        queue = batchQueue;
    }

    @Override
    public final void run() {
        queue.remove();
        Logger.debug("Uploaded batch removed from queue");
    }
}
