package com.quaderia.sdk.dependencies.universalimageloader.cache.disc;

import java.io.File;

/**
 * Disk cache of downloaded image files, keyed by the image URI.
 */
public interface DiskCache {

    /**
     * The cached file for the URI, or null when there is none.
     */
    File get(String imageUri);

    /**
     * Stores the bytes for the URI, replacing an older file. Returns whether they were written.
     */
    boolean save(String imageUri, byte[] data);

    /**
     * Removes the file for the URI. Returns whether one was removed.
     */
    boolean remove(String imageUri);
}
