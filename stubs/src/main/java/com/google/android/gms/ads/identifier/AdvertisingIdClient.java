// Stand-in for Google Play services' AdvertisingIdClient, written for this project from its
// callers. Not the real library: the advertising id is a UUID derived from the app's package name,
// so it is stable for one app, and ad tracking is never limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AdvertisingIdClient {

    private AdvertisingIdClient() {
    }

    /** The advertising id and the user's ad-tracking choice. */
    public static class Info {

        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }

        @Override
        public String toString() {
            return "{" + id + "}" + limitAdTracking;
        }
    }

    /**
     * Derives the id from the context's package name (a name-based UUID). A null context fails with
     * NullPointerException, which the SDK's caller treats as the services being unusable.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        String packageName = context.getPackageName();
        String seed = "advertising-id:" + (packageName == null ? "" : packageName);
        String id = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
        return new Info(id, false);
    }
}
