/*
 * Analytics queue and batch upload events; each class is a distinct type so a receiver can pick
 * one by class, and the two empty ones signal by type alone.
 */
package com.quaderia.sdk.internal.events;

import com.quaderia.sdk.internal.analytics.batch.EventBatch;

import com.quaderia.sdk.internal.analytics.TaskQueue;

public final class AnalyticsEvents {
    public static final class BatchUploadedEvent {
        /**
         * Private with no getter, so nothing outside this class can read which batch was uploaded.
         */
        private EventBatch source;

        public BatchUploadedEvent(EventBatch source) {
            this.source = source;
        }
    }

    /**
     * BatchQueueInitializedEvent and EventQueueInitializedEvent hold the same field type and differ only by class.
     */
    public static final class BatchQueueInitializedEvent {
        public TaskQueue queue;

        public BatchQueueInitializedEvent(TaskQueue queue) {
            this.queue = queue;
        }
    }

    public static final class BatchEnqueuedEvent {
    }

    public static final class BatchUploadFailedEvent {
    }

    public static final class EventQueueInitializedEvent {
        public TaskQueue queue;

        public EventQueueInitializedEvent(TaskQueue queue) {
            this.queue = queue;
        }
    }
}
