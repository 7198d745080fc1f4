package com.quaderia.sdk.internal.analytics;

import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.InMemoryObjectQueue;
import com.squareup.tape.ObjectQueue;

/**
 * Queue of pending analytics tasks, kept in the queue file, or in memory when the file cannot be
 * opened. The upload and the writes run on different threads, so every access is synchronized.
 */
public class TaskQueue {
    private final ObjectQueue queue;

    public TaskQueue(InMemoryObjectQueue queue) {
        this.queue = queue;
    }

    public TaskQueue(FileObjectQueue queue) {
        this.queue = queue;
    }

    /**
     * Adds an entry at the tail of the queue.
     */
    @SuppressWarnings("unchecked")
    public synchronized void add(Object task) {
        queue.add(task);
    }

    /**
     * Returns the head of the queue without removing it, or null if the queue is empty.
     */
    public synchronized Object peek() {
        return queue.peek();
    }

    /**
     * Returns the number of entries in the queue.
     */
    public synchronized int size() {
        return queue.size();
    }

    /**
     * Removes the head of the queue.
     */
    public synchronized void remove() {
        queue.remove();
    }
}
