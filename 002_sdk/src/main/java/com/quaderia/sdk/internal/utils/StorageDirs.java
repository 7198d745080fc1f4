/*
 * Resolves the SDK's own xpl subdirectory under the app's internal files, internal cache and
 * external cache directories, creating it on demand, and picks where videos go. getVideoDir uses
 * the external cache only after isExternalStorageWritable has confirmed that an external cache
 * directory exists. openAsset reads files bundled in the app package.
 */
package com.quaderia.sdk.internal.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Offers access to commonly used directories.
 *
 * @hide
 */
public final class StorageDirs {

    /**
     * Lives under the private files directory. The result of mkdirs is ignored, so the returned
     * File may not exist if creation fails.
     */
    public static File getInternalDir(Context context) {
        File newDir = new File(context.getFilesDir(),"xpl");
        if(!newDir.exists()){
            newDir.mkdirs();
        }
        return newDir;
    }

    /**
     * getExternalCacheDir can return null. Call this only after isExternalStorageWritable(context) returns true.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static File getExternalCacheDir(Context context) {
        File newDir = new File(context.getExternalCacheDir(),"xpl");
        if(!newDir.exists()){
            newDir.mkdirs();
        }
        return newDir;
    }

    public static File getCacheDir(Context context) {
        File newDir = new File(context.getCacheDir(),"xpl");
        if(!newDir.exists()){
            newDir.mkdirs();
        }
        return newDir;
    }

    /**
     * Falls back to the internal cache. The result is xpl/video under whichever base was chosen.
     */
    public static File getVideoDir(Context context) {
        File base = getCacheDir(context);
        if (isExternalStorageWritable(context)) base = getExternalCacheDir(context);
        File dir = new File(base, "video");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /// Holder inner class
    static final class Holder {}
    static Holder placeholder = new Holder();

    /**
     * The caller owns and must close the returned stream. A name not found among the assets makes
     * open throw an IOException.
     */
    public static InputStream openAsset(Context context, String name) throws IOException {
        AssetManager manager =  context.getAssets();
        return manager.open(name);
    }

    public static boolean isExternalStorageWritable(Context context) {
        // Any state other than mounted, including mounted read-only, counts as not writable.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) return false;
        // From KitKat on, the app's own external cache needs no storage permission, so only its
        // presence is checked. Earlier versions also require WRITE_EXTERNAL_STORAGE to be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return context.getExternalCacheDir() != null;
        } else {
            return (context.checkCallingOrSelfPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED) &&
                    context.getExternalCacheDir() != null;
        }
    }

}
