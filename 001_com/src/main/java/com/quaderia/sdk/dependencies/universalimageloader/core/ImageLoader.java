package com.quaderia.sdk.dependencies.universalimageloader.core;

import android.graphics.Bitmap;

import com.quaderia.sdk.dependencies.universalimageloader.core.assist.ImageAware;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.NonViewAware;

import java.util.List;

/**
 * The image loader. Loads run off the UI thread and report to their listener on the UI thread;
 * view loads also show the image in their ImageView. It must be configured once (see
 * {@link ImageLoaderEngine#init(ImageLoaderConfiguration)}) before loads are submitted.
 */
public abstract class ImageLoader {

    private static ImageLoader instance;

    /** The shared loader. */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoaderEngine();
        }
        return instance;
    }

    /** Whether the loader has been configured. */
    public abstract boolean isInited();

    /** Starts one load. */
    public abstract void submit(ImageAware task);

    /** Starts every load of the list, in list order; the elements are ImageAware loads. */
    public abstract void submit(List tasks);

    /**
     * Loads on the calling thread, which must not be the UI thread, and returns the bitmap, or null
     * when it can't be loaded. The task's listener is not called.
     */
    public abstract Bitmap loadImageSync(NonViewAware task);
}
