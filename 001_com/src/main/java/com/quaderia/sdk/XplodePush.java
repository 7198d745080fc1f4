/*
 * Registers the device for push messages with Google Cloud Messaging and reports the registration
 * ID to the SDK's server. The String overload turns a drawable name into a resource ID and hands
 * it to the int overload, which does all the work on a background task. That task checks Play
 * Services and the permissions, and stores the notification icon under GCM.icon for
 * XplodePushService to read. It gets a new GCM ID when none is stored or the stored key no longer
 * matches, then enqueues a GcmRegisterRequest while the GCM.registered flag is false. Nothing here
 * sets that flag to true.
 */
package com.quaderia.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.quaderia.sdk.internal.SdkPreferences;
import com.quaderia.sdk.internal.XplodeCore;
import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.network.requests.GcmRegisterRequest;
import com.quaderia.sdk.internal.utils.AppCredentials;
import com.quaderia.sdk.internal.utils.TimezoneFormatter;
import com.quaderia.sdk.internal.utils.playservices.PlayServices;
import com.quaderia.sdk.internal.utils.tasks.TaskExecutor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class XplodePush
{
    /**
     * getIdentifier returns 0 when no drawable has that name. The int overload then treats 0 as
     * "use the application icon".
     */
    static void register(String senderId, String notificationIconName)
    {
        XplodeCore.getInstance();
        Resources resources = XplodeCore.getContext().getResources();
        XplodeCore.getInstance();
        int resId = resources.getIdentifier(notificationIconName, "drawable", XplodeCore.getContext().getPackageName());

        XplodePush.register(senderId, resId);
    }

    /**
     * Returns at once. All checks, network registration and preference writes run on
     * TaskExecutor's background thread, so the caller gets no result or error back.
     */
    public static void register(final String senderId, final int icon)
    {
        XplodeCore.getInstance();

        Logger.debug("Attempting to register for push with senderId " + senderId);

        TaskExecutor.getInstance().runInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                // Check if Google Play services is available
                XplodeCore.getInstance();
                Context applicationContext = XplodeCore.getContext();
                if (!PlayServices.isAvailable(applicationContext))
                {
                    Logger.warn("No Google Play Services present on device, push registration is not possible.");
                    return;
                }

                // pre-conditions, only the first missing permission is reported
                List<String> errors = new ArrayList<String>();

                if (applicationContext.checkCallingOrSelfPermission("com.google.android.c2dm.permission.RECEIVE") != PackageManager.PERMISSION_GRANTED)
                {
                    errors.add("Missing com.google.android.c2dm.permission.RECEIVE permission, Xplode push WILL NOT FUNCTION!");
                }
                else if (applicationContext.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") != PackageManager.PERMISSION_GRANTED)
                {
                    errors.add("Missing android.permission.WAKE_LOCK permission, Xplode push WILL NOT FUNCTION!");
                }

                boolean registerPush = true;

                // Errors are found :(
                if (errors.size() > 0)
                {
                    Logger.warn("========= XPLODE ERROR =========");
                    for (String error : errors)
                        Logger.warn(error);

                    registerPush = false;
                }

                if (registerPush)
                {
                    SharedPreferences prefs = SdkPreferences.get(applicationContext);

                    String regId = prefs.getString("GCM.ID", null);

                    String appVerFromPrefs = prefs.getString("GCM.Key", "");
                    // Fingerprint of the current install: the timezone offset text, the app
                    // versionCode and the install ID, joined together. A change in any of them,
                    // such as a new versionCode or a move to another offset, forces a new GCM
                    // registration below.
                    String currentAppVer = TimezoneFormatter.offsetString() + String.valueOf(AppCredentials.getInstance().versionCode) + AppCredentials.getInstance().getInstallId();

                    boolean isRegistered = prefs.getBoolean("GCM.registered", false);

                    // -1 means no icon has been stored yet, so the first call with any other icon
                    // ID stores one.
                    int registerIconId = prefs.getInt("GCM.icon", -1);

                    if (registerIconId != icon)
                    {
                        // An icon of 0, as when the String overload could not resolve the name,
                        // falls back to the application's own icon.
                        int realIcon = icon != 0 ? icon : applicationContext.getApplicationInfo().icon;

                        try
                        {
                            // getDrawable is called only to check the ID. It throws
                            // NotFoundException for an unknown resource, which triggers the
                            // fallback.
                            applicationContext.getResources().getDrawable(realIcon);
                        } catch (Resources.NotFoundException nfe)
                        {
                            Logger.warn("Notification icon passed in XplodePush.register() is NOT a valid drawable, falling back to application icon!");
                            realIcon = applicationContext.getApplicationInfo().icon;
                        }

                        // commit() writes synchronously, which is acceptable because this runs off
                        // the main thread.
                        prefs.edit().putInt("GCM.icon", realIcon).commit();
                    }

                    // re-register when the app version changed or no ID is stored
                    if (!appVerFromPrefs.equals(currentAppVer) || regId == null)
                    {
                        try
                        {
                            // Blocking network call. On IOException the stored ID and key are left
                            // as they were, so the next register() call tries again.
                            regId = PlayServices.registerGcm(applicationContext, senderId);
                        } catch (IOException error)
                        {
                            Logger.warn("Failed to retrieve GCM ID for this device.", error);
                            return;
                        }
                        // A fresh ID has to be sent to the server even if the old one was, so both
                        // the local flag and the stored flag are reset.
                        isRegistered = false;

                        prefs
                                .edit()
                                .putString("GCM.ID", regId)
                                .putString("GCM.Key", currentAppVer)
                                .putBoolean("GCM.registered", false)
                                .commit();

                        Logger.debug("GCM ID [Version: " + AppCredentials.getInstance().versionCode + "]: " + regId);
                    }

                    // Sends the ID whenever it is not marked as registered. That covers both a
                    // newly obtained ID and an earlier send that never set the flag.
                    if (!isRegistered)
                    {
                        GcmRegisterRequest registerRequest = new GcmRegisterRequest(regId);

                        RequestQueue.getInstance().enqueue(registerRequest);
                    }
                    else
                    {
                        Logger.debug("GCM ID already registered.");
                    }
                }
            }
        });
    }
}
