package com.quaderia.sdk.internal.utils;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Hashing, hex and time helpers, and the key naming one activity instance.
 * <p>
 * sha1(String) hashes with SHA-1 and sha256(String) with SHA-256, both as lower-case hex of
 * the UTF-8 bytes. The request signature and the device id are built from them.
 */
public final class HashUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private HashUtils() {
    }

    /**
     * The key of one activity instance: its class name and identity hash, e.g.
     * "com.game.MainActivity@1b6d3586". It stays the same for the life of the instance, and two
     * live instances of one class get different keys.
     */
    public static String getActivityKey(Activity activity) {
        return activity.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(activity));
    }

    /**
     * Lower-case hex of the SHA-1 of the UTF-8 bytes of value.
     */
    public static String sha1(String value) {
        return digest(utf8(value), "SHA-1");
    }

    /**
     * Lower-case hex of the SHA-256 of the UTF-8 bytes of value.
     */
    public static String sha256(String value) {
        return digest(utf8(value), "SHA-256");
    }

    /**
     * Lower-case hex of the digest of data under the named algorithm (e.g. "md5"); an unknown
     * algorithm raises IllegalArgumentException.
     */
    public static String digest(byte[] data, String algorithm) {
        try {
            return toHex(MessageDigest.getInstance(algorithm).digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("Unknown digest algorithm " + algorithm, e);
        }
    }

    /**
     * Lower-case hex, two digits per byte.
     */
    public static String toHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[i * 2] = HEX[(data[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[data[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * Milliseconds since the epoch as an ISO 8601 UTC time, e.g. 0 gives
     * "1970-01-01T00:00:00.000Z".
     */
    public static String formatIso8601(long time) {
        // SimpleDateFormat is not thread-safe, so each call gets its own.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private static byte[] utf8(String value) {
        try {
            return value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 must be supported in the platform
            throw new IllegalStateException(e);
        }
    }
}
