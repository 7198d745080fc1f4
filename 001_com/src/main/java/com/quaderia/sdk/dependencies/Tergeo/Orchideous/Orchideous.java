package com.quaderia.sdk.dependencies.Tergeo.Orchideous;


import java.io.File;
import java.io.IOException;

/**
 * Object queue kept in a file, so its entries outlive the process.
 */
public class Orchideous<T> extends com.squareup.tape.FileObjectQueue<T> {

    /**
     * Opens the queue file, creating it if it does not exist yet.
     *
     * @throws IOException if the file cannot be opened or created.
     */
    public Orchideous(File file, Lordeza_2<T> converter) throws IOException {
        super(file, converter);
    }

    /**
     * Turns queue entries into the bytes written to the file and back.
     */
    public interface Lordeza_2<T> extends com.squareup.tape.FileObjectQueue.Converter<T> {
    }
}
