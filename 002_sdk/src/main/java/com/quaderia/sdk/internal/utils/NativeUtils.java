package com.quaderia.sdk.internal.utils;

import android.content.Context;
import android.graphics.Bitmap;
import com.quaderia.sdk.internal.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper class for accelerating the blur effects.
 *
 * @hide
 */
public class NativeUtils {

	/**
	 * Part of the extracted file name. Raising it forces a fresh extraction and the removal of
	 * older copies.
	 */
	static int version = 5;
	static boolean loaded = false;

	/**
	 * Native method for the bitmap blurring.
	 *
	 * @param map to be blurred
	 * @param startY starting y position to begin the processing
	 * @param endY ending y position for the processing
	 * @param radius blur radius to be used
	 * @param strength value clamped to the range -255 to 255
	 * @param fixRevert flag passed to the native code
	 */
	private static native void bip(Bitmap map, int startY, int endY, int radius, int strength, boolean fixRevert);

	/**
	 * Extracts the native library from the assets into the internal files directory. An existing copy
	 * for the current ABI and version is reused; other copies are removed before extracting.
	 * @param context Used for finding the internal app files directory.
	 * @return File to the extracted library, which is ready to be loaded, or null if failure occurred.
	 */
	public synchronized static File getLibraryFile(Context context) {
		File cacheDir = StorageDirs.getInternalDir(context);
		// For example, "libxplode.armeabi-v7a.5.so".
		File outFile = new File(cacheDir,
			"libxplode."+DeviceHelper.getCpuAbi()+"."+version+".so");
		if (!outFile.exists()) {
			// Every libxplode file is removed, including copies for other ABIs and versions.
			File[] oldFiles = StorageDirs.getInternalDir(context).listFiles();
			for (File old : oldFiles) {
				if (old.getName().startsWith("libxplode")) {
					old.delete();
				}
			}

			OutputStream out = null;
			InputStream is = null;
			try {
				is = StorageDirs.openAsset(context, "xplode/libs/"+DeviceHelper.getCpuAbi()+"/libxplode.so");
				out = new FileOutputStream(outFile);
			    byte[] buf = new byte[8192];
			    int len;
			    while((len = is.read(buf)) > 0){
			        out.write(buf,0,len);
			    }
			    out.close();
			    out = null;
			    is.close();
			} catch (Exception e) {
				Logger.debug("Failed to extract library!", e);
				// A partial copy is deleted so that the exists() check does not reuse a truncated
				// library later.
				outFile.delete();
				outFile = null;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {}
				}
			}
		}

		return outFile;
	}

	/**
	 * Loads the extracted native library, falling back to a natively attached copy.
	 * @param context Used for locating the library / loading.
	 * @return true if the library is loaded.
	 */
	private synchronized static boolean loadNativeLibrary(Context context) {
		// Only success is remembered. After a failure, each call tries to load again.
		if (loaded) {
			return true;
		}

		File libFile = getLibraryFile(context);
		// Extraction failed, so the library bundled in the app's native directory is tried
		// instead.
		if (libFile == null) {
			try {
				System.loadLibrary("xplode");
				Logger.debug("Loaded natively attached libxplode.so.");
			} catch (UnsatisfiedLinkError e) {
				Logger.debug("Xplode native acceleration library not available!", e);
				return false;
			}
		} else {
			// A copy that cannot be loaded leaves the blur off, as a missing library does.
			try {
				System.load(libFile.getAbsolutePath());
			} catch (UnsatisfiedLinkError e) {
				Logger.debug("Xplode native acceleration library not available!", e);
				return false;
			}
		}

		return loaded = true;
	}

	/**
	 * Blur given bitmap using a given radius. Does nothing if native module is not available.
	 * @param context Application context, to load the native image modification if available.
	 * @param bitmap Bitmap to be prepared for resampling.
	 * @param radius How blurry should the image be (approximates to sequential passes).
	 */
	public static void blur(Context context, Bitmap bitmap, int radius) {
		blurRange(context, bitmap, bitmap.getHeight(), radius, false);
	}

	/**
	 * Blur given bitmap using a given radius, with an ending Y of 0. Does nothing if native module is not available.
	 * @param context Application context, to load the native image modification if available.
	 * @param bitmap Bitmap to be prepared for resampling.
	 * @param radius How blurry should the image be (approximates to sequential passes).
	 */
	public static void blurAuto(Context context, Bitmap bitmap, int radius) {
		blurRange(context, bitmap, 0, radius, false);
	}

	/**
	 * Blur given bitmap from the top up until endY. Does nothing if native module is not available.
	 * @param context Application context, to load the native image modification if available.
	 * @param bitmap Bitmap to be prepared for resampling.
	 * @param endY Y-coordinate to end blurring.
	 * @param radius How blurry should the image be (approximates to sequential passes).
	 * @param fix Flag passed on to the native blur.
	 */
	public static void blurRange(Context context, Bitmap bitmap, int endY, int radius, boolean fix) {
		// The library is loaded before the bitmap checks, so without it even an immutable bitmap
		// returns quietly.
		if (!loadNativeLibrary(context)) {
			return;
		}

		if (!bitmap.isMutable()) {
			throw new IllegalArgumentException("Blurred bitmap must be mutable!");
		}

		// Bitmaps one pixel wide or high are returned unchanged.
		if (bitmap.getWidth() <= 1 || bitmap.getHeight() <= 1) {
			return;
		}

		if (bitmap.getHeight() <= 0) {
			throw new IllegalArgumentException("Starting Y for blurring is out of bounds.");
		}

		// endY must be 0 or between 1 and the bitmap height.
		if (endY != 0 && (endY < 0 || endY > bitmap.getHeight())) {
			throw new IllegalArgumentException("Ending Y must be greater than starting Y and not greater than image height.");
		}

		if (radius <= 0) {
			return;
		}

		int startingY = 0;

		int strengthAdjustment = 0;

		// With an adjustment of 0, minStrength is -255, so the strength passed on is max(-255, 0)
		// clamped to 255, which is 0.
		int minStrength = (-255 - strengthAdjustment);
		int effectiveStrength = Math.min(255, Math.max(minStrength, 0));

		bip(bitmap, startingY, endY, radius, effectiveStrength, fix);
	}

}
