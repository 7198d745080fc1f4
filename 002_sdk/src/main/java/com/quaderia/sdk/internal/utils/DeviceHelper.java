/*
 * Gathers device facts: a hashed device id, a root check, the screen's pixel size and smallest
 * width in dp, and the CPU ABI. The instance methods cache their results in fields of the shared
 * instance after the first call, while the static methods recompute on each call. The screen size
 * comes from whichever display API the running SDK level offers.
 */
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
 * Collects information about the device.
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public final class DeviceHelper {

    /**
     * Created eagerly at class load. The protected constructor keeps callers on this shared object
     * through getInstance.
     */
    static DeviceHelper instance = new DeviceHelper();

    /**
     * Filled and read by HttpRequestHelper when it builds the device header.
     */
    String deviceInfo;
    String deviceId;
    /**
     * A Boolean rather than a boolean, so null can mean the check has not run yet.
     */
    Boolean rooted;

    protected DeviceHelper() {
        deviceInfo = null;
        deviceId = null;
        rooted = null;
    }

    public static DeviceHelper getInstance() {
        return instance;
    }

    static DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
    /**
     * Locale.ENGLISH symbols keep a dot as the decimal separator in every device locale. The
     * pattern "0.#" prints at most one decimal, so 1.5 stays "1.5", 1.333 becomes "1.3" and 2.0
     * becomes "2".
     */
    static DecimalFormat densityFormat = new DecimalFormat("0.#", symbols);

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public final String getDeviceId(Context context) {
        // Computed once from ANDROID_ID followed directly by Build.SERIAL and passed through
        // HashUtils.sha1. Later calls return the cached value and ignore the context.
        if (deviceId == null) {
            deviceId = HashUtils.sha1(
                    Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID) + Build.SERIAL);
        }
        return deviceId;
    }

    public final boolean isRooted() {
        if (rooted == null) {
            boolean check = false;

            String tags = Build.TAGS;
            // A test-keys build tag, or EnvironmentChecks.hasSuBinary() returning true, counts as
            // rooted without running the su check. The result is cached after the first call.
            if ((tags == null || !tags.contains("test-keys")) && !EnvironmentChecks.hasSuBinary()) {
                // Reached only when neither quick check fired. A non-null result from running the
                // su check counts as rooted.
                if (EnvironmentChecks.ExecShell.executeCommand(EnvironmentChecks.ExecShell.ShellCommand.check_su_binary) != null) {
                    check = true;
                }
            } else {
                check = true;
            }

            rooted = check;
        }

        return rooted;
    }

    public static ScreenSize getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        ScreenSize size;
        // Below API 13 the metrics size is used, from API 17 the real size including system
        // decorations, and between them getRectSize.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            size = new ScreenSize();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            size.width = metrics.widthPixels;
            size.height = metrics.heightPixels;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            size = new ScreenSize();
            Point point = new Point();
            display.getRealSize(point);
            size.width = point.x;
            size.height = point.y;
        } else {
            size = new ScreenSize();
            Rect rect = new Rect();
            display.getRectSize(rect);
            size.width = rect.width();
            size.height = rect.height();
        }
        return size;
    }

    /**
     * The private constructor means only DeviceHelper creates instances, and getScreenSize fills
     * in the width and height.
     */
    static final class ScreenSize {
        int width, height;
        private ScreenSize() {}
    }

    public static int getSmallestScreenWidthDp(Context context) {
        int dp = 0;
        // smallestScreenWidthDp exists from API 13. Before that, or when it reports 0, the value
        // is worked out from pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            dp = context.getResources().getConfiguration().smallestScreenWidthDp;
        }
        if (dp == 0) {
            ScreenSize size = getScreenSize(context);
            // For example, 720 x 1280 px at density 2.0 gives min 720 / 2.0 = 360 dp. The int cast
            // truncates any fraction.
            dp = (int) (Math.min(size.width, size.height) / (context.getResources().getDisplayMetrics().density));
        }
        return dp;
    }

    public static String getCpuAbi() {
        return Build.CPU_ABI;
    }

}
