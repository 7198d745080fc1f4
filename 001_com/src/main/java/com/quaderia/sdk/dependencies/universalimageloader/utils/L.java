package com.quaderia.sdk.dependencies.universalimageloader.utils;

import android.util.Log;

/**
 * Log output of the image loader. The SDK switches it off once, when its singleton class loads;
 * until then warnings and errors go to logcat under the tag "ImageLoader".
 */
public final class L {

    private static final String TAG = "ImageLoader";

    private static volatile boolean enabled = true;

    private L() {
    }

    /**
     * Turns all loader logging off.
     */
    public static void disableLogging() {
        enabled = false;
    }

    /**
     * Logs a debug line; the message is a format string for the arguments.
     */
    public static void d(String message, Object... args) {
        if (enabled) {
            Log.d(TAG, format(message, args));
        }
    }

    /**
     * Logs a warning; the message is a format string for the arguments.
     */
    public static void w(String message, Object... args) {
        if (enabled) {
            Log.w(TAG, format(message, args));
        }
    }

    /**
     * Logs an error with its cause.
     */
    public static void e(Throwable cause, String message, Object... args) {
        if (enabled) {
            Log.e(TAG, format(message, args), cause);
        }
    }

    private static String format(String message, Object... args) {
        return args.length == 0 ? message : String.format(message, args);
    }
}
