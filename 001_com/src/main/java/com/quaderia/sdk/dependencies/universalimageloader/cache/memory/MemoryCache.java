package com.quaderia.sdk.dependencies.universalimageloader.cache.memory;

import android.graphics.Bitmap;

import java.util.Collection;

/**
 * Memory cache of decoded bitmaps. Keys are the image URI followed by "_" and the target size,
 * e.g. "http://host/a.png_100x100".
 */
public interface MemoryCache {

    Bitmap get(String key);

    void put(String key, Bitmap bitmap);

    void remove(String key);

    /** A copy of the keys present. */
    Collection<String> keys();
}
