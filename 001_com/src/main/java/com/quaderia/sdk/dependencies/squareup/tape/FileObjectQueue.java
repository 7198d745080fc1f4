package com.quaderia.sdk.dependencies.squareup.tape;


import java.io.File;
import java.io.IOException;

/**
 * Object queue kept in a file, so its entries outlive the process.
 */
public class FileObjectQueue<T> extends com.squareup.tape.FileObjectQueue<T> {

    /**
     * Opens the queue file, creating it if it does not exist yet.
     *
     * @throws IOException if the file cannot be opened or created.
     */
    public FileObjectQueue(File file, Converter<T> converter) throws IOException {
        super(file, converter);
    }

    /**
     * Turns queue entries into the bytes written to the file and back.
     */
    public interface Converter<T> extends com.squareup.tape.FileObjectQueue.Converter<T> {
    }
}
