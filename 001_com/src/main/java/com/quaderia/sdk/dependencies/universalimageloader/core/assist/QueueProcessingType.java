package com.quaderia.sdk.dependencies.universalimageloader.core.assist;

/**
 * Order in which queued loads are started: first queued first (FIFO) or last queued first (LIFO).
 */
public enum QueueProcessingType {
    FIFO,
    LIFO
}
