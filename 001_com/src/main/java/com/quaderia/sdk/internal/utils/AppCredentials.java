package com.quaderia.sdk.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quaderia.sdk.internal.SdkPreferences;
import com.quaderia.sdk.internal.XplodeCore;

/**
 * Credentials for the calling application.
 */
public final class AppCredentials {

    public String handle;
    public String secret;
    public int versionCode;
    private String installId;
    public Context context;
    public String framework;

    /**
     * Private constructor not allowing
     * the creation of instances by anyone
     * except for the SDK itself.
     *
     * @param context this credential will be used.
     * @param handle the application API key for the SDK.
     * @param secret the application secret for the SDK.
     * @param versionCode the current version code from the application.
     * @param framework the current framework the application was developed.
     */
    private AppCredentials(Context context, String handle, String secret, int versionCode, String framework) {
        this.handle = handle;
        this.secret = secret;
        this.versionCode = versionCode;
        this.context = context;
        this.framework = framework;
    }

    /**
     * Once set, this instance is never replaced.
     */
    static AppCredentials instance = null;
    static final Object LOCK = new Object();

    /**
     * Creates the credentials instance for the application,
     * or returns null if one has already been created.
     *
     * @param context this credential will be used.
     * @param handle the application API key for the SDK.
     * @param secret the application secret for the SDK.
     * @param versionCode the current version code from the application.
     * @param framework the current framework the application was developed.
     */
    public static AppCredentials create(Context context, String handle, String secret, int versionCode, String framework) {
        // A second call returns null, not the existing instance, so callers that need it must use
        // getInstance().
        synchronized (LOCK) {
            if (instance != null) {
                return null;
            }

            instance = new AppCredentials(context, handle, secret, versionCode, framework);

            return instance;
        }
    }

    public static AppCredentials getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                Context context = XplodeCore.getContext();

                /* Try to fetch the data if this is not the first time */
                SharedPreferences sharedPreferences = SdkPreferences.get(context);

                /* Retrieve the version code for the application */
                int versionCode = -1;

                try {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    versionCode = pInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    /* The versionCode will stay -1 */
                }

                // The five-argument create re-enters LOCK, which Java allows. Because instance is
                // still null here, it returns the new object. Missing preferences become empty strings, and
                // versionCode stays -1 when the package lookup fails.
                instance = create(context, sharedPreferences.getString("handle", ""), sharedPreferences.getString("secret", ""), versionCode, sharedPreferences.getString("framework", ""));
            }
        }

        return instance;
    }

    /**
     * Synchronized on this object, not on LOCK. The value is loaded from the "idid" preference on
     * first use and re-read while it is still null.
     */
    public synchronized String getInstallId() {
        if (installId == null) {
            installId = SdkPreferences.get(context).getString("idid", null);
        }

        return installId;
    }

    /**
     * Changes only the in-memory value; the stored preference is untouched.
     */
    public synchronized void setInstallId(String installId) {
        this.installId = installId;
    }
}
