package com.quaderia.sdk.internal.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Provides information about the hardware host device.
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public final class DeviceInfo {

    /**
     * Created when the class loads; getInstance always returns this object.
     */
    static DeviceInfo instance = new DeviceInfo();

    /**
     * English symbols keep '.' as the decimal separator whatever the device locale is.
     */
    static DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
    /**
     * "0.#" prints at most one fraction digit and drops a zero fraction, e.g. 2.0 gives "2" and
     * 1.26 gives "1.3".
     */
    static DecimalFormat decimalFormat = new DecimalFormat("0.#", symbols);

    String deviceIdCache = null, deviceIdHash = null;
    /**
     * A Boolean rather than a boolean, so that null can mean "not checked yet".
     */
    Boolean rootedCache = null;

    /**
     * Protected constructor to prevent direct instantiation.
     */
    protected DeviceInfo() {}

    public static DeviceInfo getInstance() {
        return instance;
    }

    /**
     * Gets a device specific identifier, hashed from
     * the Android ID and the device serial.
     *
     * @param context the context to access android specific resources.
     * @return the hashed device identifier.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public final String getDeviceId(Context context) {
        // Computed on the first call only; later calls return the cached value and do not read the
        // context.
        if (deviceIdHash == null) {
            /* Combine the Android ID with the serial of the device */
            String uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + Build.SERIAL;

            /* Hash the device ID */
            deviceIdHash = HashUtils.sha1(uid);
        }

        return deviceIdHash;
    }

    public final boolean isRooted() {
        // Once set, rootedCache is never cleared, so changes to the device are not seen during the
        // life of this instance.
        if (rootedCache == null) {
            /* The result is cached after the first check. */

            /* Builds signed with the test-keys are treated as rooted. */
            boolean hasTestKeys = Build.TAGS != null && Build.TAGS.contains("test-keys");

            /* Otherwise, the device is rooted if the other root
             * checks succeed or the su binary is found. */
            if (hasTestKeys || EnvironmentChecks.hasSuBinary()) {
                rootedCache = true;
            } else {
                rootedCache = EnvironmentChecks.ExecShell.executeCommand(EnvironmentChecks.ExecShell.ShellCommand.check_su_binary) != null;
            }
        }

        return rootedCache;
    }

    static final class ScreenSize {
        int width;
        int height;

        private ScreenSize() {}
    }

    /**
     * Each API range uses a different call. On 4.2 and above getRealSize does not subtract system
     * decorations, so the result can be larger than UiUtils.getDisplaySize.
     */
    public static ScreenSize getScreenSize(Context applicationContext) {
        Display display = ((WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        ScreenSize displaySize = new ScreenSize();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            displaySize.width = metrics.widthPixels;
            displaySize.height = metrics.heightPixels;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point pt = new Point();
            display.getRealSize(pt);
            displaySize.width = pt.x;
            displaySize.height = pt.y;
        }

        else {
            Rect rectSize = new Rect();
            display.getRectSize(rectSize);
            displaySize.width = rectSize.width();
            displaySize.height = rectSize.height();
        }

        return displaySize;
    }

    public static int getSmallestScreenWidthDp(Context applicationContext) {
        int smallestScreenWidthDp = 0;

        // Configuration.smallestScreenWidthDp exists only from API 13.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            smallestScreenWidthDp = applicationContext.getResources().getConfiguration().smallestScreenWidthDp;
        }

        /* For versions prior to 3.2, compute it from the display size */
        if (smallestScreenWidthDp == 0) {
            // Also runs on newer versions when the configuration reports 0.
            ScreenSize screenSize = getScreenSize(applicationContext);
            int smallestSize = Math.min(screenSize.width, screenSize.height);
            float density = applicationContext.getResources().getDisplayMetrics().density;
            // Truncates toward zero, e.g. 480x800 px at density 1.5 gives 480 / 1.5 = 320 dp.
            smallestScreenWidthDp = (int) (smallestSize/density);
        }

        return smallestScreenWidthDp;
    }

    public static String getCpuAbi() {
        return Build.CPU_ABI;
    }
}
