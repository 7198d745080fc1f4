package com.quaderia.sdk.internal.analytics.batch;

import com.quaderia.sdk.internal.analytics.TaskQueue;

public final class BatchUploadQueue extends TaskQueue {
    public BatchUploadQueue(com.quaderia.sdk.dependencies.squareup.tape.InMemoryObjectQueue queue) {
        super(queue);
    }

    public BatchUploadQueue(com.quaderia.sdk.dependencies.squareup.tape.FileObjectQueue queue) {
        super(queue);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void add(Object batch) {
        // The cast makes a non-Orchideous argument fail with ClassCastException before the
        // superclass sees it.
        super.add((BatchEntry) batch);
    }
}
