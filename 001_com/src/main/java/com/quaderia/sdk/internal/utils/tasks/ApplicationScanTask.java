package com.quaderia.sdk.internal.utils.tasks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import com.quaderia.sdk.internal.analytics.Analytics;
import com.quaderia.sdk.internal.analytics.AnalyticsManager;
import com.quaderia.sdk.internal.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application scan started by a "signature" in an app_start reply. The signature lists
 * package names, separated by commas; the scan looks each one up among the installed
 * applications and reports the installed ones as the analytics event "__/application/scan"
 * {signature, installed}. With post set (the silent push path, where no session end will schedule
 * one) it also schedules an analytics upload.
 */
public final class ApplicationScanTask implements Runnable {

    private final Context context;
    private final String signature;
    private final boolean post;

    public ApplicationScanTask(Context context, String signature, boolean post) {
        this.context = context;
        this.signature = signature;
        this.post = post;
    }

    @Override
    public void run() {
        PackageManager manager = context.getPackageManager();
        List<String> installed = new ArrayList<String>();
        for (String name : signature.split(",")) {
            String packageName = name.trim();
            if (packageName.length() == 0) {
                continue;
            }
            try {
                manager.getPackageInfo(packageName, 0);
                installed.add(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // Not installed
            }
        }

        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("signature", signature);
        parameters.put("installed", TextUtils.join(",", installed));
        Analytics.track("__/application/scan", parameters, true);
        Logger.debug("Application scan found " + installed.size() + " installed of [" + signature + "].");

        if (post && AnalyticsManager.isInitialized()) {
            AnalyticsManager.getInstance().scheduleUpload();
        }
    }
}
