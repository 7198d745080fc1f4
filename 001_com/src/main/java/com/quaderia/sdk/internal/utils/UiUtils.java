package com.quaderia.sdk.internal.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import com.quaderia.sdk.internal.log.Logger;

import com.quaderia.sdk.internal.promo.model.properties.Target;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Utilities related with Android UI.
 */
public final class UiUtils {

    /**
     * Used only below API 17. It holds the next ID to hand out, which starts at 1.
     */
    private static final AtomicInteger nextId = new AtomicInteger(1);

    /**
     * Gets a color darkened according
     * to the given multiplying factor.
     *
     * @param color to be darkened.
     * @param factor to darken.
     * @return an integer representing a new color.
     */
    public static int darkenColor(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales the HSV value component, e.g. 0.5 * 0.8 = 0.4. The result is fully opaque, so any
        // alpha in the input is lost.
        hsv[2] *= factor;
        return Color.HSVToColor(hsv);
    }

    public static int scale(int value, float density) {
        // Truncates toward zero, e.g. 10 * 1.5 = 15, but 3 * 1.33 = 3.99 becomes 3.
        return (int)(value * density);
    }

    public static boolean isTablet(Context context) {
        // A 600 dp device counts as a tablet; a 320 dp phone does not.
        return DeviceHelper.getSmallestScreenWidthDp(context) >= 480;
    }


    /**
     * Returns the status bar height.
     *
     * @param activity to retrieve the view containing the status bar
     * @return the top of the visible display frame
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public static int getStatusBarHeight(Activity activity) {
        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // The top of the visible frame matches the status bar height only while the status bar is
        // shown above this window.
        int statusBarHeight = rectangle.top;
        return statusBarHeight;
    }

    /**
     * Generate a value suitable for use in {@link View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateId() {
        /* Calls the platform method if available */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        }

        /* For Android versions below 4.2,
         * implement the code manually. */
        for (;;) {
            // A compare-and-set loop: if another thread moves the counter first, this retries with
            // the new value.
            final int result = nextId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;

            // IDs stay within 1 to 0x00FFFFFF; after returning 0x00FFFFFF the next ID is 1.
            if (newValue > 0x00FFFFFF) {
                newValue = 1; // Roll over to 1, not 0.
            }

            if (nextId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private static Intent resolveIntent(Context applicationContext, Target target) {
        PackageManager manager = applicationContext.getPackageManager();

        /* First, try the app's own URI scheme */
        if (!TextUtils.isEmpty(target.invokeLink)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            /* Set the app package for the intent */
            intent.setPackage(target.appNativeId);
            intent.setData(Uri.parse(target.invokeLink));

            List<ResolveInfo> list = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            if (list.size() > 0) {
                return intent;
            }
        }

        /* Try the fallback URI next */
        if (!TextUtils.isEmpty(target.link)) {
            // Unlike the first attempt, this intent is not limited to a package.
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setData(Uri.parse(target.link));

            List<ResolveInfo> list = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            if (list.size() > 0) {
                return intent;
            }
        }

        /* Try opening the apps package name intent */
        return manager.getLaunchIntentForPackage(target.appNativeId);
    }

    /**
     * Creates an intent for the given target, if the target
     * has a valid (can be opened) specified action.
     *
     * @param applicationContext application context to access android resources.
     * @param target to create the intent.
     * @return an intent to open the target or null if cannot, including (in addition) market.
     */
    public static Intent getIntentForTarget(Context applicationContext, Target target) {
        Intent intent = resolveIntent(applicationContext, target);

        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);

            String appUri = "market://details?id=" + target.appNativeId;

            if (!TextUtils.isEmpty(target.referrer)) {
                appUri += "&referrer=" + target.referrer;
            }

            Logger.debug("Created an intent with link: " + appUri);

            intent.setData(Uri.parse(appUri));
        }

        /* If the intent is activity resolvable, return it */
        return applicationContext.getPackageManager().resolveActivity(intent, 0) == null ? null : intent;
    }

    /**
     * Verifies if the target can be opened
     * by any app in this device.
     *
     * @param context to lookup resources.
     * @param target to be checked.
     * @return true if the target can be opened.
     */
    public static boolean canOpen(Context context, Target target) {
        // Only resolveIntent is consulted, so the market fallback does not make a target count as
        // openable.
        return (resolveIntent(context, target) != null);
    }

    public static GradientDrawable roundedRectDrawable(float radius) {
        // ARGB with alpha 0xEE (about 93% opaque) over a dark grey.
        int fillColor = 0xEE222222;

        return roundedDrawable(fillColor,
                new float[] { radius, radius, radius, radius, radius, radius, radius, radius });
    }

    /**
     * Expects eight values, an x/y pair per corner, in the order top-left, top-right,
     * bottom-right, bottom-left.
     */
    public static GradientDrawable roundedDrawable(int fillColor, float[] radiuses) {
        GradientDrawable drawable = new GradientDrawable();

        drawable.setColor(fillColor);

        drawable.setCornerRadii(radiuses);

        return drawable;
    }

    public static void removeLayoutListener(View view,
                                           ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Before API 16 the same removal exists only under the older method name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
    }

    /**
     * Sets the background of the view in the way
     * suited to the API level.
     *
     * @param view to set background
     * @param background to be set
     */
    public static void setBackground(View view, Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else view.setBackgroundDrawable(background);
    }

    /**
     * Verifies if the coordinates are within the
     * X and Y tolerance margin given.
     *
     * @param x1 first event x
     * @param x2 second event x
     * @param y1 first event y
     * @param y2 second event y
     * @param tolerance in Y and X axis
     * @return true if the coordinates are acceptably close
     */
    public static boolean isWithin(float x1, float x2, float y1, float y2, float tolerance) {
        float dx = Math.abs(x1-x2);
        float dy = Math.abs(y1-y2);

        // The check is inclusive: a difference equal to the tolerance still counts as within.
        return !(dx > tolerance || dy > tolerance);
    }

    /**
     * Gets the display size in an
     * API-aware way.
     *
     * @param context  context to access android resources and functions
     * @return the width and height of the display.
     */
    public static int[] getDisplaySize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // getSize excludes system decorations, unlike DeviceHelper.getScreenSize on 4.2 and above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            return new int[] {width,height};
        } else {
            return new int[] {display.getWidth(), display.getHeight()}; // Deprecated
        }
    }

}
