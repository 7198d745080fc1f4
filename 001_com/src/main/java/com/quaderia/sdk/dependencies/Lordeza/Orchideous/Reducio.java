package com.quaderia.sdk.dependencies.Lordeza.Orchideous;

import android.graphics.Bitmap;

import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Incendio;
import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Prior_Incantato;

import java.util.List;

/**
 * The image loader. Loads run off the UI thread and report to their listener on the UI thread;
 * view loads also show the image in their ImageView. It must be configured once (see
 * {@link Flipendo_2#Lordeza(Levicorpus_2)}) before loads are submitted.
 */
public abstract class Reducio {

    private static Reducio instance;

    /** The shared loader. */
    public static synchronized Reducio Tergeo() {
        if (instance == null) {
            instance = new Flipendo_2();
        }
        return instance;
    }

    /** Whether the loader has been configured. */
    public abstract boolean Lordeza();

    /** Starts one load. */
    public abstract void Lordeza(Prior_Incantato task);

    /** Starts every load of the list, in list order; the elements are Prior_Incantato loads. */
    public abstract void Lordeza(List tasks);

    /**
     * Loads on the calling thread, which must not be the UI thread, and returns the bitmap, or null
     * when it can't be loaded. The task's listener is not called.
     */
    public abstract Bitmap Orchideous(Incendio task);
}
