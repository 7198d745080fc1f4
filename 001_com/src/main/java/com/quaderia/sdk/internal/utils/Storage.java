package com.quaderia.sdk.internal.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class Storage {
	static Holder holder = new Holder();
    static final class Holder {}
 
	/** Provides a File pointing to the QuaderiaSDK internal directory */
	public static File getInternalDir(Context context) {
		// The result of mkdirs is not checked; the path is returned whether or not the directory
		// exists.
		File iddDir = new File(context.getFilesDir(), "xpl");
		if (!iddDir.exists())
			iddDir.mkdirs();
		return iddDir;
	}
	
	/** Provides a File pointing to the QuaderiaSDK external cache directory */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static File getExternalCacheDir(Context context) {
		File res = new File(context.getExternalCacheDir(), "xpl");
		if (!res.exists())
			res.mkdirs();
		return res;
	}
	
	/** Provides a File pointing to the QuaderiaSDK internal cache directory */
	public static File getCacheDir(Context context) {
		File res = new File(context.getCacheDir(), "xpl");
		if (!res.exists())
			res.mkdirs();
		return res;
	}
	
	/** Provides a File pointing to the QuaderiaSDK video directory */
	public static File getVideoDir(Context context) {
		File baseDir = getCacheDir(context);
		// The external cache is preferred when writable; otherwise videos go to the internal
		// cache.
		if (isExternalStorageWritable(context))
		    baseDir = getExternalCacheDir(context);
		File videoDir = new File(baseDir, "video");
		if (!videoDir.exists())
			videoDir.mkdirs();
		return videoDir;
	}

    /** Opens a stream to an asset stored in the APK */
    public static InputStream openAsset(Context context, String asset) throws IOException {
        return context.getAssets().open(asset);
    }
    
    /** 
     * Provides information about the availability of external storage for writing.
     * @param context of the current session
     * @return true if it is, and false otherwise
     */
    public static boolean isExternalStorageWritable(final Context context) {
    	
    	// Check if the disk is mounted and accessible
    	if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
    		return false;
    	
    	// Since API 19 and on, the checking of external storage is
    	// done by checking for the existence of the app cache dir
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// From API 19 the app-specific external directory needs no storage permission, so a
			// non-null cache dir is enough.
			if (context.getExternalCacheDir() != null)
				return true;
		} else {
	    	// Check write permission
	    	if (context.checkCallingOrSelfPermission(
	    			"android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
		    	// Before API 19 writing there needs WRITE_EXTERNAL_STORAGE, so the permission is
		    	// checked first.
		    	if (context.getExternalCacheDir() != null)
		    		return true;
	    	}
	    }
    	
    	return false;
    }
}
