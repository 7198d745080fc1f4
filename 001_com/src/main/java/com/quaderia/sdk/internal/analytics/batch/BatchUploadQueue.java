package com.quaderia.sdk.internal.analytics.batch;

import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.InMemoryObjectQueue;
import com.quaderia.sdk.internal.analytics.TaskQueue;

public final class BatchUploadQueue extends TaskQueue {
    public BatchUploadQueue(InMemoryObjectQueue queue) {
        super(queue);
    }

    public BatchUploadQueue(FileObjectQueue queue) {
        super(queue);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void add(Object entry) {
        // The cast makes a non-BatchEntry argument fail with ClassCastException before the
        // superclass sees it.
        super.add((BatchEntry) entry);
    }
}
