package com.quaderia.sdk;

import android.app.Activity;
import android.content.Context;

import com.quaderia.sdk.dependencies.nineoldandroids.animation.ObjectAnimator;
import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.PresentPromotionTask;
import com.quaderia.sdk.internal.XplodeCore;
import com.quaderia.sdk.internal.analytics.Analytics;
import com.quaderia.sdk.internal.analytics.AnalyticsManager;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.promo.PromotionManager;
import com.quaderia.sdk.internal.ui.dock.DockShowListener;
import com.quaderia.sdk.internal.ui.dock.PromotionDock;
import com.quaderia.sdk.internal.utils.HashUtils;
import com.quaderia.sdk.internal.utils.tasks.TaskExecutor;

import java.util.Map;

/**
 * Static entry point of the Xplode SDK. To use it, call
 * {@link #initialize(android.content.Context, String, String)} passing information about your game.
 */
public class Xplode {
    // SDK specific constants
    public static final String REFERRER = "referrer";
    public static final int SDK_VERSION = 2612;

    // Xplode is not meant to be instanced. All methods are static
    private Xplode() {}

    /**
     * Initializes the Xplode SDK for the app.
     *
     * @param context       application context
     * @param appId         the app id
     * @param appKey        the app key
     *
     * @see #initialize(android.content.Context, String, String, String)
     */
    public static void initialize(Context context, String appId, String appKey) {
        XplodeCore.initialize(context, appId, appKey);
    }

    /**
     * Initializes the Xplode SDK for the app and passes a framework name.
     *
     * @param context       application context
     * @param appId         the app id
     * @param appKey        the app key
     * @param framework     the framework name
     *
     * @see #initialize(android.content.Context, String, String)
     */
    public static void initialize(Context context, String appId, String appKey, String framework) {
        XplodeCore.initialize(context, appId, appKey, framework, true);
    }

    /**
     * Gets whether the SDK is already initialized.
     *
     * @return {@code true} if initialized, {@code false} otherwise
     *
     * @see #addStatusListener(XplodeListener)
     * @see #removeStatusListener(XplodeListener)
     */
    public static boolean isInitialized() {
        return XplodeCore.isReady();
    }

    /**
     * Add an instance of this interface to receive information about promotions present, cancel,
     * failure and close events. Pass the same instance to
     * {@link #removeStatusListener(XplodeListener)} to stop receiving the events.
     *
     * @param listener the listener to add
     *
     * @see #initialize(android.content.Context, String, String)
     * @see #isInitialized()
     * @see #removeStatusListener(XplodeListener)
     */
    public static void addStatusListener(XplodeListener listener) {
        XplodeCore.addListener(listener);
    }

    /**
     * Removes a listener previously added with {@link #addStatusListener(XplodeListener)}.
     *
     * @param listener      the listener to remove
     */
    public static void removeStatusListener(XplodeListener listener) {
        XplodeCore.removeListener(listener);
    }

    /**
     * Sets the screen orientation used for promotions.
     *
     * @param promotionOrientation      a {@link android.content.pm.ActivityInfo} screen
     *                                  orientation value
     */
    public static void setPromotionOrientation(int promotionOrientation) {
        // Stored as given, with no range check against the ActivityInfo orientation constants.
        XplodeCore.getInstance().promotionOrientation = promotionOrientation;
    }

    /**
     * @see #showPromotion(android.app.Activity, String)
     */
    @Deprecated
    public static void showPromotion(Activity activity) {
        XplodeCore.getInstance(activity);
        XplodeCore.presentPromotion(activity, "");
    }

    /**
     * Shows a promotion for the specified breakpoint.
     *
     * @param breakpoint name of the breakpoint to show the promotion at
     */
    public static void showPromotion(Activity activity, String breakpoint) {
        XplodeCore.getInstance(activity);
        XplodeCore.presentPromotion(activity, breakpoint);
    }

    /**
     * @see #cachePromotion(android.app.Activity, String)
     */
    @Deprecated
    public static void cachePromotion(Activity activity) {
    }

    /**
     * @see #showPromotion(android.app.Activity, String)
     */
    @Deprecated
    public static void cachePromotion(Activity activity, String breakpoint) {
    }

    /**
     * Dismisses the currently open promotion (if any).
     */
    public static void dismissPromotion() {
        XplodeCore.getInstance();
        XplodeCore.dismissPromotion();
    }

    /**
     * Deprecated and empty: calling it has no effect.
     */
    @Deprecated
    public static void cancelShowPromotion() {
    }

    /**
     * Calling this method is required. It lets the SDK know when your activity becomes
     * visible to the user.
     *
     * @param activity      the invoking activity
     */
    public static void onResume(Activity activity) {
        XplodeCore core = XplodeCore.getInstance(activity);
        if (activity == null) {
            throw new IllegalArgumentException("Activity argument must not be null!");
        }
        // Receives the application context, not the activity, so the activity itself is not held
        // here.
        AnalyticsManager.initialize(activity.getApplicationContext());
        Analytics.startSession(activity);
        // Marks this activity visible under the key from HashUtils.getActivityKey(activity). onPause
        // writes false under the same key, so the two calls must stay paired.
        core.activityResumedStates.put(HashUtils.getActivityKey(activity), true);
        // Show the promotion left pending in XplodeCore, if any
        if (XplodeCore.pendingBreakpoint != null) {
            XplodeCore.presentPromotion(activity, XplodeCore.pendingBreakpoint);
            XplodeCore.pendingBreakpoint = null;
        }
    }

    /**
     * Calling this is required. It lets the SDK know when your activity is no longer
     * visible to the user.
     *
     * @param activity      the invoking activity
     */
    public static void onPause(Activity activity) {
        XplodeCore core = XplodeCore.getInstance(activity);
        if (activity == null) {
            throw new IllegalArgumentException("Activity argument must not be null!");
        }
        AnalyticsManager.initialize(activity.getApplicationContext());
        // Mirrors onResume and must receive the same activity instance to undo its state.
        Analytics.endSession(activity);
        core.activityResumedStates.put(HashUtils.getActivityKey(activity), false);
    }

    /**
     * Sets up a PromotionDock associated with the specified activity and breakpoint, using the
     * {@link PromotionDockDimensions#DEFAULT} dimensions.
     *
     * @param activity    the associated activity that will host the dock
     * @param breakpoint  the associated breakpoint
     * @param atTop       whether the dock goes on top
     *
     * @see #setupPromotionDock(android.app.Activity, String, boolean, int)
     */
    public static void setupPromotionDock(Activity activity,
                                          String breakpoint,
                                          boolean atTop) {
        // Delegates with PromotionDockDimensions.DEFAULT, which is 0.
        setupPromotionDock(activity, breakpoint, atTop,
                PromotionDockDimensions.DEFAULT);
    }

    /**
     * Sets up a PromotionDock associated with the specified activity and breakpoint.
     * An invalid breakpoint name is reported to listeners as a failed presentation.
     * <p>
     * In order to show and hide the dock manually, at a later time, call
     * {@link #showPromotionDock(android.app.Activity, int)} and
     * {@link #hidePromotionDock(android.app.Activity, int)}.
     * <p>
     * Use {@link #removePromotionDock(android.app.Activity)} to remove the promotion dock.
     *
     * @param activity   the associated activity that will host the dock
     * @param breakpoint the associated breakpoint
     * @param atTop      whether the dock goes on top
     * @param dockDimension a PromotionDockDimensions value
     *
     * @see PromotionDockDimensions
     * @see PromotionDockAnimation
     */
    public static void setupPromotionDock(Activity activity,
                                          String breakpoint,
                                          boolean atTop,
                                          int dockDimension) {
        final XplodeCore core
                = XplodeCore.getInstance(activity);
        // The breakpoint name is checked before the activity. An invalid name is reported to
        // listeners as INVALID_CHARACTERS and returns without throwing, even when activity is
        // null.
        if (!PromotionManager.isValidBreakpointName(breakpoint)) {
            Logger.info("Tried to setup promotion dock for invalid breakpoint name: " + breakpoint);
            EventBus
                    .getInstance()
                    .post(new PromotionEvents.PromotionPresentFailedEvent(breakpoint,
                            PromotionPresentFailedReason.INVALID_CHARACTERS));
        } else {
            if (activity == null) {
                throw new IllegalArgumentException("Activity argument must not be null!");
            } else {
                // Setup is queued as a Runnable, not run inline. The dock may not exist yet when
                // this method returns.
                Runnable action = new PresentPromotionTask(core, breakpoint, activity, atTop, dockDimension);

                TaskExecutor.getInstance().runOnUiThread(action);
            }
        }
    }

    /**
     * Removes the PromotionDock previously drawn on the given activity.
     *
     * @param activity the associated activity that hosts the dock
     */
    public static void removePromotionDock(Activity activity) {
        XplodeCore.getInstance();
        if (activity == null) {
            throw new IllegalArgumentException("Activity argument must not be null!");
        } else {
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    // Removes by the same activity key used for setup, so a different activity
                    // instance finds no dock.
                    XplodeCore.getDockManager().removeDock(HashUtils.getActivityKey(activity));
                }
            };

            TaskExecutor.getInstance().runOnUiThread(action);
        }
    }

    /**
     * Plays the bounce animation on the promotion dock of the given activity.
     * <p>
     * The request is silently discarded if an associated promotion dock to the given activity is
     * missing.
     *
     * @param activity the associated activity
     */
    public static void bouncePromotionDock(Activity activity) {
        XplodeCore.getInstance(activity);
        if (activity == null) {
            throw new IllegalArgumentException("Activity argument must not be null!");
        } else {
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    PromotionDock state
                            = XplodeCore.getDockManager().getDock(HashUtils.getActivityKey(activity));
                    // The bounce runs only if a dock state exists, visible is set, animating
                    // is clear and views.root is non-null. Otherwise the request is dropped
                    // with no error or callback.
                    if (state != null && state.visible) {
                        if (!state.animating && state.views != null
                                && state.views.root != null) {
                            ObjectAnimator bounceAnimator = state.createBounceInAnimator(state.views.root, false);
                            // The callback is attached before the start call on bounceAnimator, so
                            // it is already in place when that call runs.
                            bounceAnimator.addListener(new DockShowListener(state));
                            bounceAnimator.start();
                        }
                    }
                }
            };

            // Like the other dock calls, this runs later through the same queue, in the order the
            // calls were made.
            TaskExecutor.getInstance().runOnUiThread(action);
        }
    }

    /**
     * Shows the promotion dock associated with the specified activity with the specified
     * animation constant.
     *
     * @param activity  the associated activity that will host the dock
     * @param animation a PromotionDockAnimation value
     *
     * @see PromotionDockAnimation
     */
    public static void showPromotionDock(
            Activity activity,
            int animation
    ) {
        XplodeCore.getInstance(activity);

        if (activity == null) {
            throw new IllegalArgumentException("Activity argument must not be null!");
        } else {
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    // Show passes an extra true flag. Hide uses the two-argument overload, so the
                    // two are not symmetric calls.
                    XplodeCore.getDockManager().showDock(HashUtils.getActivityKey(activity), animation, true);
                }
            };

            TaskExecutor.getInstance().runOnUiThread(action);
        }
    }

    /**
     * Hides the promotion dock associated with the specified activity with the specified
     * animation constant.
     *
     * @param activity  the associated activity that hosts the dock
     * @param animation a PromotionDockAnimation value
     *
     * @see PromotionDockAnimation
     */
    public static void hidePromotionDock(
            Activity activity,
            int animation
    ) {
        XplodeCore.getInstance();
        if (activity == null) {
            throw new IllegalArgumentException("Activity argument must not be null!");
        } else {
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    XplodeCore.getDockManager().hideDock(HashUtils.getActivityKey(activity), animation);
                }
            };

            TaskExecutor.getInstance().runOnUiThread(action);
        }
    }

    /**
     * Gets whether a promotion is cached for the given breakpoint.
     *
     * @param breakpoint      the breakpoint name
     * @return {@code true} if the promotion is cached, {@code false} otherwise
     */
    public static boolean isPromotionCached(String breakpoint) {
        return XplodeCore.getInstance().isBreakpointCached(breakpoint);
    }

    /**
     * Gets if any promotion is presented at the moment.
     *
     * @return {@code true} if any promotion is shown at the moment, {@code false} otherwise
     */
    public static boolean isPromotionOpen() {
        return XplodeCore.getInstance().promotionIsOpen;
    }

    /**
     * Determines if there is a PromotionDock currently visible on the given activity.
     *
     * @return true if visible, false otherwise
     *
     * @see #hasPromotionDock(android.app.Activity)
     */
    public static boolean isPromotionDockVisible(Activity activity) {
        return XplodeCore.getInstance().isPromotionDockVisible(activity);
    }

    /**
     * Determines if there is a PromotionDock currently associated with the given activity.
     * <p>
     * A promotion dock is associated with an activity with
     * {@link #setupPromotionDock(android.app.Activity, String, boolean, int)}.
     *
     * @return true if there is an associated dock, false otherwise
     *
     * @see #isPromotionDockVisible(android.app.Activity)
     */
    public static boolean hasPromotionDock(Activity activity) {
        return XplodeCore.getInstance().hasPromotionDock(activity);
    }

    /**
     * Logs a simple event without parameters.
     *
     * @param context   the context the event occurs in
     * @param eventName the name of the event that occurred
     */
    public static void logEvent(Context context, String eventName) {
        // Only context is checked here. A null eventName is passed on as is.
        if (context == null) {
            throw new IllegalArgumentException("Context argument must not be null!");
        }

        AnalyticsManager.initialize(context.getApplicationContext());
        // No parameters are passed (null), and the flag is false, the same as in the overload with
        // a map.
        Analytics.track(eventName, null, false);
    }

    /**
     * Logs an event with parameters.
     *
     * @param context    the context the event occurs in
     * @param eventName  the name of the event that occurred
     * @param parameters the event parameters
     */
    public static void logEvent(Context context, String eventName, Map parameters) {
        if (context == null) {
            throw new IllegalArgumentException("Context argument must not be null!");
        }

        AnalyticsManager.initialize(context.getApplicationContext());
        // The raw Map is forwarded without copying or type checks.
        Analytics.track(eventName, parameters, false);
    }

    /**
     * Logs monetization data.
     *
     * @param transactionData      the transaction data
     */
    public static void logMonetization (String transactionData) {
        // transactionData is forwarded without any null or format check.
        XplodeCore.getInstance().trackPurchase(transactionData);
    }

    /**
     * Turns preloading of promotions on launch on or off.
     *
     * @param toggle whether to set preloading promotions on launch to {@code true} or not.
     */
    public static void preloadPromotionsOnLaunch(boolean toggle) {
        // Paired with isPreloadPromotionsOnLaunch, which reads the value back through
        // XplodeCore.isPreloadPromotionsOnLaunch().
        XplodeCore.setPreloadPromotionsOnLaunch(toggle);
    }

    /**
     * Get whether the promotions are preloaded on launch.
     */
    public static boolean isPreloadPromotionsOnLaunch() {
        return XplodeCore.isPreloadPromotionsOnLaunch();
    }
}
