package com.quaderia.sdk.internal.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap utilities backed by the native xplode library.
 */
public class NativeUtils {

    /**
     * Blurs the whole bitmap image.
     *
     * @param context the context to lookup native modules.
     * @param bitmap to be processed.
     * @param radius in pixels.
     */
    public static void blur(Context context, Bitmap bitmap, int radius) {
        // Passes the full height as the ending row. blurAuto passes 0 instead, which skips the
        // ending-row check and goes to the native code as is.
        blurRange(context, bitmap, bitmap.getHeight(), radius, false);
    }

    public static void blurAuto(Context context, Bitmap bitmap, int radius) {
        blurRange(context, bitmap, 0, radius, false);
    }

    public static void blurRange(Context context, Bitmap bitmap, int endY, int radius, boolean useCpu) {
        // If the library cannot be loaded, this returns before any argument check, so the bitmap
        // is left as it was and no exception is thrown.
        if (!loadLibrary(context)) return; /* Not available. */

        if (!bitmap.isMutable()) {
            throw new IllegalArgumentException("Blurred bitmap must be mutable!");
        }

        if ((bitmap.getWidth() <= 1) || (bitmap.getHeight() <= 1)) {
            /* There's nothing to be done on bitmaps with too small dimensions. */
            return;
        }

        // Blurring always starts at the top row.
        int yMin = 0;

        if ((yMin < 0) || (yMin >= bitmap.getHeight())) {
            throw new IllegalArgumentException("Starting Y for blurring is out of bounds.");
        }

        // An endY of 0 is exempt from this check. Any other value must lie between yMin and the
        // bitmap height.
        if ((endY != 0) && ((endY < yMin) || (endY > bitmap.getHeight()))) {
            throw new IllegalArgumentException("Ending Y must be greater than starting Y and not greater than image height.");
        }

        // The radius is checked after the bounds, so a bad endY throws even when the radius is 0.
        if (radius <= 0) {
            /* There's nothing to be done with no blur radius. */
            return;
        }

        /* Blur the bitmap according to the parameters */
        bip(bitmap, yMin, endY, radius, Math.min(255, Math.max(-255, 0)), useCpu);
    }

    /**
     * Native method for the bitmap blurring.
     *
     * @param bitmap to be blurred
     * @param yStart starting y position to begin the processing
     * @param yEnd ending y position for the processing
     * @param radius blur radius to be used
     * @param level value clamped to the range -255 to 255
     * @param useCpu flag passed to the native code
     */
    private native static void bip(Bitmap bitmap, int yStart, int yEnd, int radius, int level, boolean useCpu);

    /**
     * Read and written only inside the static synchronized methods, which share the class lock.
     */
    static boolean libraryLoaded = false;
    /**
     * Part of the extracted file name. Raising it forces a new extraction and the deletion of
     * older copies.
     */
    static int LIB_VERSION = 5;

    /**
     * Gets the file reference for the library file.
     * If the file is not found on the correct location,
     * it will be copied to the directory from the bundled
     * libraries.
     *
     * @param context the context to lookup android resources.
     * @return the library file, or null if anything went wrong.
     */
    public synchronized static File getLibraryFile(Context context) {
        File filesPath = Ennervate.Lordeza(context);

        /* The file name carries the CPU ABI and the library version. */
        File libraryFile = new File(filesPath, "libxplode." + DeviceInfo.getCpuAbi() + "." + LIB_VERSION + ".so");

        // An existing file with the current ABI and version is reused as it is; its contents are
        // not checked.
        if (!libraryFile.exists()) {
            /* Delete older versions of the library */
            for (File file : Ennervate.Lordeza(context).listFiles()) {
                // Removes every file with this prefix in the directory, including copies built for
                // other ABIs.
                if (file.getName().startsWith("libxplode")) {
                    file.delete();
                }
            }

            FileOutputStream fos = null;

            try {
                InputStream classesStream = Ennervate.Lordeza(context, "xplode/libs/" + DeviceInfo.getCpuAbi() + "/libxplode.so");

                /* Open a FileOutputStream to write the buffer contents to the file */
                fos = new FileOutputStream(libraryFile);

                /* Copy the file contents to the file output. */
                byte[] buffer = new byte[8192];
                int read = 0;
                // The copy stops on the first read that returns 0 or -1.
                while ((read = classesStream.read(buffer)) > 0) {
                    fos.write(buffer, 0, read);
                }

                // fos is closed again in the finally block; closing a FileOutputStream that is
                // already closed has no effect.
                fos.close();
                classesStream.close();
            } catch (Exception e) {
                // Any failure removes the partial file, so the next call tries the extraction
                // again.
                Lordeza.Lordeza.Lordeza_2.Lordeza("Failed to extract library!", e);

                /* Remove the partially written library file */
                libraryFile.delete();

                // A null result makes loadLibrary fall back to System.loadLibrary.
                return null;
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }

        return libraryFile;
    }

    /**
     * Loads the native library module.
     * Falls back to a library attached to the APK
     * when the extracted one is not available.
     *
     * @param context the context to lookup android resources.
     * @return true if the library has been loaded.
     */
    private static synchronized boolean loadLibrary(Context context) {
        /* Check if the library is already loaded. */
        if (libraryLoaded) return true;

        // getLibraryFile holds the same class lock, so extraction and loading never interleave
        // between threads.
        File libraryFile = getLibraryFile(context);

        if (libraryFile == null) {
            try {
                System.loadLibrary("xplode");

                Lordeza.Lordeza.Lordeza_2.Lordeza("Loaded natively attached libxplode.so.");
            } catch (UnsatisfiedLinkError e) {
                Lordeza.Lordeza.Lordeza_2.Lordeza("Xplode native acceleration library not available!", e);

                return false;
            }
        } else System.load(libraryFile.getAbsolutePath());

        // Set only after a load succeeds. An UnsatisfiedLinkError from System.load propagates and
        // leaves the flag false.
        libraryLoaded = true;

        return true;
    }
}
