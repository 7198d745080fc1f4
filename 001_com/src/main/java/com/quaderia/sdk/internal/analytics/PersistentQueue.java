/*
 * Holds the file and Tape converter a queue is opened with, and the TaskQueue, which callers check
 * for null before use.
 */
package com.quaderia.sdk.internal.analytics;

import com.squareup.tape.FileObjectQueue;

import java.io.File;

public abstract class PersistentQueue {
    public File file;
    public FileObjectQueue.Converter format;
    public TaskQueue queue;

    public PersistentQueue(File file, FileObjectQueue.Converter format) {
        this.file = file;
        this.format = format;
    }
}
