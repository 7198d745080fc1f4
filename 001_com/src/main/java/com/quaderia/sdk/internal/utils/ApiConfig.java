package com.quaderia.sdk.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaderia.sdk.internal.SdkPreferences;

/**
 * Container for the API configurations.
 */
public final class ApiConfig {

    public String coreUrl;
    public String analyticsUrl;
    /**
     * Set once by init(Context) or by getInstance(), whichever runs first, and never replaced after that.
     */
    static ApiConfig instance = null;
    static final Object LOCK = new Object();

    /**
     * Private constructor using the default configuration.
     */
    private ApiConfig() {
        coreUrl = "https://api.vendor.example/rest/v2/core";
        analyticsUrl = "https://analytics.backend.vendor.example/rest/v2/analytics";
    }

    /**
     * Private constructor reading the configuration from
     * the shared preferences, falling back to the defaults.
     *
     * @param context the context to access android specific resources.
     */
    private ApiConfig(Context context) {
        SharedPreferences sharedPreferences = SdkPreferences.get(context);

        // Stored values override the built-in endpoints; a missing key keeps the default.
        coreUrl = sharedPreferences.getString("core_url", "https://api.vendor.example/rest/v2/core");
        analyticsUrl = sharedPreferences.getString("analytics_url", "https://analytics.backend.vendor.example/rest/v2/analytics");
    }

    /**
     * Initializes the configuration if it has not been yet initialized,
     * otherwise ignores and discards the data.
     *
     * @param context the context to access android specific resources.
     */
    public static void init(Context context) {
        synchronized (LOCK) {
            // If getInstance() ran before this, the defaults stay in place and the preferences are
            // never read.
            if (instance != null) {
                /* Ignore the initialization and return. */
                return;
            }

            /* Instantiate the configuration from the preferences */
            instance = new ApiConfig(context);
        }
    }

    /**
     * Gets the current instance of the SDK configuration
     * in this device.
     *
     * @return the configuration instance.
     */
    public static ApiConfig getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new ApiConfig();
            }
        }

        // Read outside the lock; because instance is never replaced once set, this is the same
        // object as the one checked above.
        return instance;
    }
}
