package com.quaderia.sdk.dependencies.universalimageloader.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Finds the directory the image cache lives in.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * Returns the application's cache directory. With preferExternal the external cache directory
     * is used when external storage is mounted and the directory can be had; otherwise, and as a
     * fallback, the internal one. If even that is unavailable the path it normally has is built from
     * the package name.
     */
    public static File getCacheDirectory(Context context, boolean preferExternal) {
        File cacheDir = null;
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(externalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = new File("/data/data/" + context.getPackageName() + "/cache/");
            L.w("Can't define system cache directory! '%s' will be used.", cacheDir.getPath());
        }
        return cacheDir;
    }

    private static String externalStorageState() {
        try {
            return Environment.getExternalStorageState();
        } catch (RuntimeException e) {
            // Some devices throw here while storage is being set up
            return "";
        }
    }
}
