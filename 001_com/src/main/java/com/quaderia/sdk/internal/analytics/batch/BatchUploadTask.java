package com.quaderia.sdk.internal.analytics.batch;

import com.quaderia.sdk.internal.analytics.TaskQueue;
import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.network.requests.BatchUploadRequest;

public final class BatchUploadTask implements Runnable {
    private TaskQueue queue;

    /**
     * BatchUploadTasks are executed in a separate thread to pull the
     * next batch of consolidated events and enqueue it to the network.
     *
     * @param batchQueue The queue to pull the batch from.
     */
    public BatchUploadTask(TaskQueue batchQueue) {
        queue = batchQueue;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public void run() {
        try {
            BatchEntry entry;

            // The cast to BatchEntry sits inside the try, so an entry of any other type also
            // counts as corruption.
            if ((entry = (BatchEntry) queue.peek()) != null) {
                BatchUploadRequest request;

                request = new BatchUploadRequest(entry.batch);
                RequestQueue.getInstance().enqueue(request);

                Logger.debug("Batch enqueued to network queue");
                Logger.debug("Uploading new batch...");
            }
        } catch (Exception e) {
            // Any exception from reading, casting or enqueueing empties the whole queue, not just
            // the bad entry.
            Logger.debug("Corrupted queue file, deleting it...", e);
            deleteQueue();
        }
    }

    /**
     * Removes all entries from the corrupted queue.
     */
    private void deleteQueue() {
        // Loops until size() returns 0, so each remove() call must lower that value.
        while (queue.size() > 0) {
            queue.remove();
        }
    }
}
