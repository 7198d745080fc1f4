/*
 * Runs the setup checks in a fixed order: Play Services, then the INTERNET permission, then
 * ACCESS_NETWORK_STATE, then the promotion activity in the manifest. Only the first failing check
 * is reported, because each one throws and the single catch handles it. When every check passes,
 * it sets up credentials, API config, the image loader and the native library, then reports
 * whether sessionManager already holds a session.
 */
package com.quaderia.sdk.internal;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.quaderia.sdk.SDKNotInitializedException;
import com.quaderia.sdk.internal.events.SessionEvents;
import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.utils.ApiConfig;
import com.quaderia.sdk.internal.utils.AppCredentials;
import com.quaderia.sdk.internal.utils.EnvironmentChecks;
import com.quaderia.sdk.internal.utils.ImageLoaderProvider;
import com.quaderia.sdk.internal.utils.NativeUtils;

/**
 * Checks the host app's setup, then starts the SDK services. If a check fails, it logs the reason,
 * posts one event and clears XplodeCore.instance, so a later initialize call can build a new instance.
 */
final class InitializationTask implements Runnable {
    /**
     * Used for the permission checks, the manifest scan and the native library lookup; the version
     * code and credentials use XplodeCore.appContext instead.
     */
    final Context context;
    final String framework;
    final String handle;
    final XplodeCore core;
    final String secret;

    InitializationTask(XplodeCore core, Context context, String handle, String secret, String framework) {
        this.core = core;
        this.context = context;
        this.handle = handle;
        this.secret = secret;
        this.framework = framework;
    }

    public final void run() {
        // Stays -1 when the app's own package info cannot be found, and that value then goes into
        // AppCredentials.create.
        int versionCode = -1;
        try {
            versionCode = XplodeCore.appContext.getPackageManager().getPackageInfo(XplodeCore.appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        try {
            if (!EnvironmentChecks.isPlayServicesIntegrated()) {
                throw new SDKNotInitializedException(
                        "Application does not have Google Play Services 4.0.30 or newer integrated. You MUST integrate Google Play Services 4.0.30 or newer for Xplode SDK to work correctly!");
            } else if (context.checkCallingOrSelfPermission("android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED) {
                throw new SDKNotInitializedException(
                        "Application does not have android.permission.INTERNET permission. You must add <uses-permission android:name=\"android.permission.INTERNET\" /> to your AndroidManifest.xml!");
            } else if (context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_GRANTED) {
                throw new SDKNotInitializedException(
                        "Application does not have android.permission.ACCESS_NETWORK_STATE permission. You must add <uses-permission android:name=\"android.permission.ACCESS_NETWORK_STATE\" /> to your AndroidManifest.xml!");
            } else {
                // A NameNotFoundException below skips the activity check silently, so
                // initialization goes on as if the activity were declared.
                try {
                    // The promotion activity has to be declared in the manifest
                    boolean found = false;
                    // The flag is PackageManager.GET_ACTIVITIES. Without it the activities array is
                    // not filled in.
                    for (ActivityInfo activityInfo : context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                        // The full class name must match exactly. The loop does not stop at a
                        // match, but a later entry cannot set found back to false.
                        if (activityInfo.name.equals("com.quaderia.sdk.promotion.PromotionActivity")) {
                            found = true;
                        }
                    }
                    if (!found) {
                        throw new SDKNotInitializedException(
                                "Application does not have Xplode promotion activity defined! You must add <activity android:name=\"com.quaderia.sdk.promotion.PromotionActivity\" android:theme=\"@android:style/Theme.Translucent.NoTitleBar\"/> to your AndroidManifest.xml!");
                    }
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
        } catch (SDKNotInitializedException e) {
            Logger.warn("============ XPLODE CONFIGURATION ERROR  ============");
            Logger.warn(e.getMessage());
            Logger.warn("=====================================================");
            // Listeners get the same unavailable event here as on the success path when no session
            // exists, so they cannot tell a setup error from a missing session.
            EventBus.getInstance().post(new SessionEvents.SessionUnavailableEvent());
            XplodeCore.instance = null;
            // Returning here skips every service setup below, so none of it runs for a
            // misconfigured app.
            return;
        }
        // Gets the versionCode read at the start, which may be -1.
        AppCredentials.create(XplodeCore.appContext, this.handle, this.secret, versionCode, this.framework);
        ApiConfig.init(XplodeCore.appContext);
        ImageLoaderProvider.init(XplodeCore.getContext());
        NativeUtils.getLibraryFile(this.context);
        // These two event types are the parameter types of XplodeCore.sessionAvailable and
        // XplodeCore.sessionUnavailable.
        Session session = XplodeCore.sessionManager.getSession();
        // This branch and the catch above each post exactly one session event, so every run that
        // finishes without an unexpected exception ends with one.
        if (session != null) {
            EventBus.getInstance().post(new SessionEvents.SessionAvailableEvent(session));
        } else {
            EventBus.getInstance().post(new SessionEvents.SessionUnavailableEvent());
        }
    }
}
