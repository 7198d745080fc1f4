package com.quaderia.sdk.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaderia.sdk.internal.SdkPreferences;

/**
 * Container for the API configurations.
 */
public final class Obliviate {

    public String Tergeo;
    public String Flipendo;
    /**
     * Set once by Lordeza(Context) or by Lordeza(), whichever runs first, and never replaced after that.
     */
    static Obliviate instance = null;
    static final Object LOCK = new Object();

    /**
     * Private constructor using the default configuration.
     */
    private Obliviate() {
        Tergeo = "https://api.vendor.example/rest/v2/core";
        Flipendo = "https://analytics.backend.vendor.example/rest/v2/analytics";
    }

    /**
     * Private constructor reading the configuration from
     * the shared preferences, falling back to the defaults.
     *
     * @param context the context to access android specific resources.
     */
    private Obliviate(Context context) {
        SharedPreferences sharedPreferences = SdkPreferences.get(context);

        // Stored values override the built-in endpoints; a missing key keeps the default.
        Tergeo = sharedPreferences.getString("core_url", "https://api.vendor.example/rest/v2/core");
        Flipendo = sharedPreferences.getString("analytics_url", "https://analytics.backend.vendor.example/rest/v2/analytics");
    }

    /**
     * Initializes the configuration if it has not been yet initialized,
     * otherwise ignores and discards the data.
     *
     * @param context the context to access android specific resources.
     */
    public static void Lordeza(Context context) {
        synchronized (LOCK) {
            // If Lordeza() ran before this, the defaults stay in place and the preferences are
            // never read.
            if (instance != null) {
                /* Ignore the initialization and return. */
                return;
            }

            /* Instantiate the configuration from the preferences */
            instance = new Obliviate(context);
        }
    }

    /**
     * Gets the current instance of the SDK configuration
     * in this device.
     *
     * @return the configuration instance.
     */
    public static Obliviate Lordeza() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new Obliviate();
            }
        }

        // Read outside the lock; because instance is never replaced once set, this is the same
        // object as the one checked above.
        return instance;
    }
}
