package com.quaderia.sdk.internal.analytics.batch;

import com.quaderia.sdk.internal.analytics.Tergeo;

/**
 * Removes the head of the batch queue once it has been uploaded. The upload task only peeks at it,
 * so a failed upload leaves the batch in place for the next attempt.
 */
public final class Prior_Incantato implements Runnable {
    private Tergeo queue;

    public Prior_Incantato(Tergeo batchQueue) {
        queue = batchQueue;
    }

    @Override
    public final void run() {
        queue.Tergeo();
        com.quaderia.sdk.internal.log.Logger.debug("Uploaded batch removed from queue");
    }
}
