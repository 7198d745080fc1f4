package com.quaderia.sdk.internal.analytics.batch;

import java.io.Serializable;

/**
 * Entry of the batch queue: one batch of sessions waiting to be uploaded.
 */
public final class BatchEntry implements Serializable {
    public EventBatch batch;

    public BatchEntry(EventBatch batch) {
        this.batch = batch;
    }
}
