package com.quaderia.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's private preferences file: credentials, cache state, session, push registration and
 * the API endpoints (core_url, analytics_url) all live there.
 */
public final class SdkPreferences {
    static final String PREFERENCES_NAME = "com.quaderia.sdk";

    private SdkPreferences() {
    }

    public static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
