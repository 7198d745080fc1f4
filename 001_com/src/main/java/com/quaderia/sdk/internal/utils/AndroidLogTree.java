package com.quaderia.sdk.internal.utils;

import android.util.Log;
import com.quaderia.sdk.internal.log.Logger;

import java.util.IllegalFormatException;

/**
 * Log tree writing every message to android.util.Log under one tag. XplodeCore adds it in its static
 * block, so every call of the log facade ends up here.
 */
public final class AndroidLogTree implements Logger.Tree {
    static final String TAG = "Xplode";

    @Override
    public void debug(String message, Object... args) {
        Log.d(TAG, format(message, args), cause(args));
    }

    @Override
    public void error(Throwable e, String message, Object... args) {
        Log.e(TAG, format(message, args), e);
    }

    @Override
    public void info(String message, Object... args) {
        Log.i(TAG, format(message, args), cause(args));
    }

    @Override
    public void warn(String message, Object... args) {
        Log.w(TAG, format(message, args), cause(args));
    }

    @Override
    public void verbose(String message, Object... args) {
        Log.v(TAG, format(message, args), cause(args));
    }

    /**
     * The facade hands over message and args unformatted. Most callers build the message
     * themselves and pass no args, or pass only a Throwable, so a message that is not a format
     * string is written as it is.
     */
    static String format(String message, Object... args) {
        if (message == null)
            return "";
        if (args == null || args.length == 0)
            return message;
        try {
            return String.format(message, args);
        } catch (IllegalFormatException e) {
            return message;
        }
    }

    /**
     * Callers pass a caught exception as the last argument ("Failed ...", e); it is written with
     * its stack trace.
     */
    static Throwable cause(Object... args) {
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable)
            return (Throwable) args[args.length - 1];
        return null;
    }
}
