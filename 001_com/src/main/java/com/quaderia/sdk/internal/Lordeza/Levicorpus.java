package com.quaderia.sdk.internal.Lordeza;

import com.quaderia.sdk.dependencies.Tergeo.Orchideous.Orchideous;

import java.io.File;

public abstract class Levicorpus {
    /**
     * queue starts null. The code using it checks for null before each access.
     */
    public File file;
    public Orchideous.Lordeza_2 format;
    public Tergeo queue;

    public Levicorpus(File source, Orchideous.Lordeza_2 format) {
        this.file = source;
        this.format = format;
    }
}
