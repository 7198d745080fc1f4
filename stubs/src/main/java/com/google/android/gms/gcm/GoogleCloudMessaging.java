// Stand-in for Google Play services' GoogleCloudMessaging (GCM), written for this project from its
// callers. Not the real library, and it reaches no server: GCM itself has been shut down. A
// registration token is the hex SHA-256 of the sender ids and the app's package name, so one app
// registering the same sender gets the same token each time.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GoogleCloudMessaging {

    /**
     * The message type of an ordinary downstream message. The SDK's push service compares
     * {@link #getMessageType(Intent)} with this value ("gcm").
     */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    /** The intent extra that carries the message type. */
    static final String EXTRA_MESSAGE_TYPE = "message_type";

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    /** One instance per process, bound to the context of the first call. */
    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    /** Returns the registration token for the given sender ids (see the class comment). */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender ids");
        }
        StringBuilder seed = new StringBuilder();
        for (String senderId : senderIds) {
            seed.append(senderId).append(',');
        }
        seed.append(context.getPackageName());
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(seed.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("SHA-256 unavailable", e);
        }
    }

    /**
     * The type of a received message: the intent's "message_type" extra, or
     * {@link #MESSAGE_TYPE_MESSAGE} when the extra is absent. Null for a null intent.
     */
    public String getMessageType(Intent intent) {
        if (intent == null) {
            return null;
        }
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
