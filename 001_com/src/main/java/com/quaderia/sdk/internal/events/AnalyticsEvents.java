package com.quaderia.sdk.internal.events;

/**
 * Value holders. The empty classes carry no data, so only their type tells them apart.
 */
public final class AnalyticsEvents {
    public static final class BatchUploadedEvent {
        private com.quaderia.sdk.internal.analytics.batch.EventBatch source;

        public BatchUploadedEvent(com.quaderia.sdk.internal.analytics.batch.EventBatch source) {
            this.source = source;
        }
    }

    /**
     * Orchideous and Flipendo hold the same field type and differ only by class.
     */
    public static final class BatchQueueInitializedEvent {
        public com.quaderia.sdk.internal.analytics.TaskQueue queue;

        public BatchQueueInitializedEvent(com.quaderia.sdk.internal.analytics.TaskQueue value) {
            this.queue = value;
        }
    }

    public static final class BatchEnqueuedEvent {
    }

    public static final class BatchUploadFailedEvent {
    }

    public static final class EventQueueInitializedEvent {
        public com.quaderia.sdk.internal.analytics.TaskQueue queue;

        public EventQueueInitializedEvent(com.quaderia.sdk.internal.analytics.TaskQueue value) {
            this.queue = value;
        }
    }
}
