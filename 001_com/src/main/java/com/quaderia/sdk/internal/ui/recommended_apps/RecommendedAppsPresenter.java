package com.quaderia.sdk.internal.ui.recommended_apps;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import com.quaderia.sdk.dependencies.nineoldandroids.animation.Animator;
import com.quaderia.sdk.dependencies.nineoldandroids.animation.AnimatorListenerAdapter;

import com.quaderia.sdk.dependencies.nineoldandroids.animation.AnimatorSet;
import com.quaderia.sdk.dependencies.nineoldandroids.animation.ObjectAnimator;
import com.quaderia.sdk.dependencies.nineoldandroids.animation.ValueAnimator;
import com.quaderia.sdk.dependencies.nineoldandroids.view.ViewHelper;
import com.quaderia.sdk.dependencies.nineoldandroids.view.ViewPropertyAnimator;
import com.quaderia.sdk.dependencies.squareup.otto.Subscribe;
import com.quaderia.sdk.dependencies.v4.view.ViewCompat;
import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.XplodeCore;
import com.quaderia.sdk.internal.analytics.Analytics;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.promo.BadgeRequestTask;
import com.quaderia.sdk.internal.promo.PromotionLoader;
import com.quaderia.sdk.internal.promo.PromotionManager;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion.RecommendedApp;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.promo.model.properties.Target;
import com.quaderia.sdk.internal.ui.PromotionController;
import com.quaderia.sdk.internal.ui.PromotionViews;
import com.quaderia.sdk.internal.utils.UiUtils;
import com.quaderia.sdk.internal.utils.tasks.TaskExecutor;
import com.quaderia.sdk.promotion.PromotionActivity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presents a recommended-apps promotion. The `shown` flag is true while the show animation runs,
 * and taps are ignored during that time.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public final class RecommendedAppsPresenter implements PromotionController {
    /**
     * Bundle key for the pager's current page. It is written in onSaveInstanceState(Bundle) and read back
     * into savedPage in onCreate(Bundle, long).
     */
    private static final String EXTRA_CURRENT_PAGE = "Xplode.RecommendedAppsPagerCurrentPage";

    private final PromotionManager promotionManager;

    // Init

    final PromotionActivity activity;
    final RecommendedAppsViews views;

    final boolean withHeader;
    final boolean atTop;
    final String callingActivity;
    final RecommendedAppsPromotion promotion;

    /* State variables. */
    boolean shown;
    /**
     * True until the first onResume() call, so the resume that follows init is not treated as a
     * resumption.
     */
    private boolean skipFirstResume;

    /** The page that should be shown. */
    int savedPage;

    /** Pager adapter for the recommended apps, created after the first layout pass. */
    RecommendedAppsPagerAdapter pagerAdapter;

    public RecommendedAppsPresenter(Activity activity, RecommendedAppsViews views,
            RecommendedAppsPromotion promotion, boolean withHeader, boolean atTop,
            String callingActivity, int dockHeightDp) {
        // The activity passed in must be a PromotionActivity, or this cast throws
        // ClassCastException.
        this.activity = (PromotionActivity) activity;
        this.views = views;
        this.promotion = promotion;
        this.withHeader = withHeader;
        this.atTop = atTop;
        this.callingActivity = callingActivity;

        XplodeCore.getInstance();
        this.promotionManager = XplodeCore.getPromotionManager();
        this.shown = false;
        this.skipFirstResume = true;
        this.density = activity.getResources().getDisplayMetrics().density;
        // dockHeightDp is used as a page height in dp. In createSlideAnimator it gives a slide distance
        // of (dockHeightDp - 35) * density px. For example, 135 at density 2.0 gives 200 px.
        this.dockHeightDp = dockHeightDp;
    }

    // Life cycle

    /** The time this promotion started being displayed. For analytics. */
    private long timestamp;

    /** Whether a savedInstanceState is being saved. In this case, leaving is not recorded. */
    private boolean stateSaved;

    @Override
    public void onCreate(Bundle savedInstanceState, long timestamp) {
        this.timestamp = timestamp;
        this.stateSaved = false;

        // A non-null bundle means the Activity is being restored. Then the final state is applied
        // without animation.
        final boolean restored = savedInstanceState != null;

        // When the Activity is restored, no show animations are run.
        views.root.getViewTreeObserver().addOnGlobalLayoutListener(
                new LayoutListener(this, restored, timestamp));
        // The listener removes itself, so this runs on the first frame only. Layout is done by
        // then, so getHeight() returns real values. The global layout listener added above has
        // already created pagerAdapter, which updateBadge needs.
        views.root.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    public boolean onPreDraw() {
                        views.root.getViewTreeObserver().removeOnPreDrawListener(this);

                        if (!restored) {
                            if (withHeader) {
                                XplodeCore.getInstance();
                                if (XplodeCore.getDockManager().getDock(callingActivity).badgeShown) {
                                    updateBadge(false);
                                }
                            } else {
                                updateBadge(false);
                            }
                            if (atTop) {
                                // Moves the views up by their own height, plus the header height
                                // if there is a header. They then animate back to 0.
                                int padding = -views.pager.getHeight();
                                if (withHeader) {
                                    padding -= views.header.root.getHeight();
                                }
                                ViewHelper.setTranslationY(views.pager, padding);
                                ViewHelper.setTranslationY(views.poweredByText, padding);
                                ViewPropertyAnimator.animate(views.pager)
                                        .setDuration(300L)
                                        .setInterpolator(new AccelerateDecelerateInterpolator())
                                        .translationY(0);
                                ViewPropertyAnimator.animate(views.poweredByText)
                                        .setDuration(300L)
                                        .setInterpolator(new AccelerateDecelerateInterpolator())
                                        .translationY(0);
                                views.header.root.bringToFront();
                            } else {
                                // Starts the view below its final place by its height, less the
                                // header height when there is a header. It then slides to 0.
                                int padding = views.sheet.getHeight();
                                if (withHeader) {
                                    padding -= views.header.root.getHeight();
                                }
                                ViewHelper.setTranslationY(views.sheet, padding);
                                ViewPropertyAnimator.animate(views.sheet)
                                        .setDuration(300L)
                                        .setInterpolator(new AccelerateDecelerateInterpolator())
                                        .translationY(0);
                            }

                            int adjustTop = (atTop && withHeader)
                                    ? views.header.bar.getHeight()
                                    : 0;
                            // This is the scale that makes views.backdrop fill the root view,
                            // less the top header area. For example, root 1000, adjustTop 100 and
                            // view height 300 give 3.0.
                            float heightScaleRatio = (float) (views.root.getHeight() - adjustTop) /
                                    views.backdrop.getHeight();

                            // These starting values are what the 300 ms animation below moves
                            // from, toward 1.0 and 0.6.
                            ViewHelper.setAlpha(views.backdrop, 0);
                            ViewHelper.setPivotY(views.backdrop,
                                    atTop ? views.backdrop.getHeight() : 0);
                            ViewHelper.setScaleY(views.backdrop, heightScaleRatio);

                            ViewPropertyAnimator.animate(views.backdrop)
                                    .setDuration(300L)
                                    .setInterpolator(new AccelerateDecelerateInterpolator())
                                    .setListener(new ShownResetListener(RecommendedAppsPresenter.this))
                                    .scaleY(1.0f)
                                    .alpha(0.6f);

                            // Set only after the animation is queued. ShownResetListener clears it
                            // when the animation ends.
                            shown = true;

                            if (withHeader) {
                                AnimatorSet slideAnimators = createSlideAnimator(views.header, true, 300);
                                slideAnimators.start();
                            }
                        } else {
                            // On restore the badge is set without animation, and the end values
                            // are applied directly.
                            updateBadge(false);

                            ViewHelper.setPivotY(views.backdrop, 0);
                            ViewHelper.setAlpha(views.backdrop, 0.6f);
                        }

                        // Returning true lets this first frame draw.
                        return true;
                    }
                }
        );

        // If there's saved state, retrieve the page to show.
        savedPage = savedInstanceState == null ? 0 : savedInstanceState.getInt(EXTRA_CURRENT_PAGE);

        // Set listeners
        views.header.arrow.setOnClickListener(new ClickHandler());
        // Both the header button and the main view take the same close path, onBackPressed().
        views.backdrop.setOnClickListener(new ClickHandler());
    }

    @Override
    public void onResume() {
        // Paired with EventBus.getInstance().unregister(this) in onPause().
        EventBus.getInstance().register(this);

        if (skipFirstResume) {
            // The first resume right after init doesn't count as a resumption.
            skipFirstResume = false;
            return;
        }

        // Hand the IDs of all apps to the tracker on the background executor.
        Set<String> ids = new HashSet<>();
        // The HashSet drops duplicate IDs, so each ID reaches the tracker once.
        for (RecommendedApp app : (List<RecommendedApp>) promotion.recommendedApps) {
            ids.add(app.target.tracking);
        }

        TaskExecutor.getInstance().runInBackground(new BadgeRequestTask(promotionManager, ids));
    }

    @Override
    public void onPause() {
        EventBus.getInstance().unregister(this);

        // pagerAdapter is null until the first layout pass. A pause before then reports nothing.
        if (pagerAdapter != null) {
            XplodeCore.getInstance();
            PromotionManager manager = XplodeCore.getPromotionManager();
            Breakpoint breakpoint = activity.getBreakpoint();

            Set<String> visiblePackageNames = new HashSet<String>();

            // Only apps flagged in installed are reported. The flag is then cleared, so a later
            // pause reports only apps flagged again since this one.
            for (RecommendedApp app : (List<RecommendedApp>) pagerAdapter.apps) {
                if (app.seen) {
                    visiblePackageNames.add(app.target.tracking);

                    // Reset the visibility state
                    app.seen = false;
                }
            }

            manager.reportPresentation(breakpoint, timestamp, visiblePackageNames);
        }
    }

    @Override
    public void onDestroy() {
        // stateSaved is set by onSaveInstanceState(Bundle) and reset only in init. While it is true, no
        // leave time is stored for the placement.
        if (!stateSaved) {
            // We are in fact leaving, not just saving state
            long now = System.currentTimeMillis();
            XplodeCore.getInstance();
            XplodeCore.getDockManager().lastShown.put(callingActivity, now);
        }
    }

    @Override
    public boolean onBackPressed() {
        // An empty task is queued on the background executor.
        TaskExecutor.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
            }
        });

        // Notify listeners for this breakpoint.
        EventBus.getInstance().post(
                new PromotionEvents.PromotionCloseStartEvent(activity.getBreakpoint().name));

        // The header work below runs on every call, even while an animation is in progress.
        views.header.root.bringToFront();
        if (withHeader) {
            XplodeCore.getInstance();
            XplodeCore.getDockManager().updateDock(activity, callingActivity,
                    activity.getBreakpoint(), false);

            // Update the stored promotion from this one.
            PromotionLoader.getInstance();
            RecommendedAppsPromotion latest =
                    (RecommendedAppsPromotion) PromotionLoader.loadBreakpoint(
                            activity.getApplicationContext(),
                            activity.getBreakpoint().name).promotion;
            if (latest != null) {
                latest.copyReadStateFrom(promotion);
            }
        }

        // A second tap during the show or hide animation returns here. The hide animation is not
        // started twice.
        if (shown) {
            // Ignore taps while an animation is running.
            return false;
        }

        shown = true;

        int adjustTop = (atTop && withHeader)
                ? views.header.bar.getHeight()
                : 0;
        // This recomputes the scale from the show animation, so the hide runs it in reverse, back
        // to the full-screen ratio.
        float heightScaleRatio = (float) (views.root.getHeight() - adjustTop) /
                views.backdrop.getHeight();

        ViewHelper.setPivotY(views.backdrop,
                atTop ? views.backdrop.getHeight() : 0);
        ViewPropertyAnimator.animate(views.backdrop)
                .setDuration(300L)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .scaleY(heightScaleRatio)
                .alpha(0.0f);

        if (atTop) {
            // The header is moved so that only its header strip stays in view. For example, sheet
            // 400 and header 100 give -300.
            int headerDelta = -views.sheet.getHeight() + views.header.root.getHeight();
            animateOut(views.pager, headerDelta);
            ViewPropertyAnimator.animate(views.poweredByText)
                    .setDuration(300L)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .translationY(headerDelta);
        } else {
            int padding = views.sheet.getHeight();
            if (withHeader) {
                padding -= views.header.root.getHeight();
            }

            // animateOut ends with FinishAfterHide, which closes the Activity.
            animateOut(views.sheet, padding);
        }

        if (withHeader) {
            AnimatorSet slideAnimators = createSlideAnimator(views.header, false, 300);
            slideAnimators.start();
        }

        // This always returns false, whether or not the tap started the hide.
        return false;
    }

    @Override
    public void onDismissed() {
        // Same as a tap.
        onBackPressed();
    }


    /**
     * Animate the given {@link View} by the given {@code delta} on the Y axis, and then hide the root view and
     * finish this Activity.
     */
    private void animateOut(View v, int delta) {
        ViewPropertyAnimator.animate(v)
                .setDuration(300L)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new FinishAfterHide(RecommendedAppsPresenter.this))
                .translationY(delta);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the current page.
        outState.putInt(EXTRA_CURRENT_PAGE, views.pager.getCurrentItem());
        stateSaved = true;
    }

    // Event handlers

    @Subscribe
    public void promotionLoaded(PromotionEvents.BreakpointEvent event) {
        // Only values 4 and 2 are handled; any other value is ignored. UI changes are posted with
        // runOnUiThread.
        switch (event.loadReason) {
            case 4:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Toggle the badge.
                        updateBadge(!badgeVisible);
                    }
                });
                break;
            case 2:
                String jsonData = event.promotion;
                RecommendedAppsPromotion newPromotion = null;
                try {
                    // On malformed JSON the error is logged and reported. Nothing is merged and
                    // the badge is left as it is.
                    newPromotion = (RecommendedAppsPromotion) Promotion.fromJson(jsonData);
                } catch (JSONException e) {
                    Logger.warn("Malformed promotion JSON", e);
                    Analytics.trackError(
                            "__/error/promotions/load/other",
                            e.getMessage(), e);
                    return;
                }

                // The pager gets the new apps on the UI thread. The merge into `promotion` below
                // runs on the calling thread. Before the first layout there is no pager yet; it is
                // built later from the merged `promotion`.
                if (pagerAdapter != null) {
                    pagerAdapter.promotion = newPromotion;
                    pagerAdapter.activity.runOnUiThread(
                            new PageAppender(pagerAdapter, newPromotion, newPromotion.recommendedApps));
                }

                // Merge the new promotion with the existing one.
                promotion.recommendedApps.addAll(newPromotion.recommendedApps);
                promotion.currentPage = newPromotion.currentPage;
                promotion.cursor = newPromotion.cursor;

                // Show the badge with animation.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateBadge(true);
                    }
                });
                break;
        }
    }

    @Subscribe
    public void badgeUpdated(final PromotionEvents.BadgeUpdatedEvent event) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = event.badge;

                try {
                    // The "badge" key is optional.
                    if (json.has("badge")) {
                        promotion.parseBadgeColors(json.getJSONObject("badge"));
                    }

                    // Update "read" state for the apps that are marked as such in the read map, if present.
                    JSONObject readMap = json.optJSONObject("readMap");
                    if (readMap != null) {
                        Iterator<String> ids = readMap.keys();
                        while (ids.hasNext()) {
                            String id = ids.next();
                            // A non-boolean value throws JSONException, which skips the remaining
                            // IDs. The badge is still toggled afterwards.
                            if (readMap.getBoolean(id)) {
                                // It's read! Mark the first app with this ID as read.
                                for (RecommendedApp app : (List<RecommendedApp>) promotion.recommendedApps) {
                                    // Only the first app with this ID is marked. The loop stops
                                    // there.
                                    if (app.target.tracking.equals(id)) {
                                        if (!app.read) {
                                            app.read = true;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    Logger.debug(
                            "Error parsing badge JSON: " + e.getMessage());
                }

                // Toggle the badge.
                updateBadge(!badgeVisible);
            }
        });
    }

    // Instance animation state

    boolean badgeVisible;

    final void hideBadge(boolean animated) {
        badgeVisible = false;

        // A duration of 0 applies the hidden state at once.
        int duration = animated ? 300 : 0;
        ViewPropertyAnimator.animate(views.header.badgeText)
                .setDuration(duration)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .scaleX(0)
                .scaleY(0);
        ViewPropertyAnimator.animate(views.header.icon)
                .setDuration(duration)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .scaleX(0)
                .scaleY(0);
        ViewPropertyAnimator.animate(views.header.title)
                .setStartDelay(duration)
                .setDuration(duration)
                .setInterpolator(new OvershootInterpolator())
                .translationX(-UiUtils.scale(28, density));
    }

    // UI information (static, received on create)

    private final float density;
    private final int dockHeightDp;

    private final class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    }

    /**
     * Builds two animators over the same distance, (dockHeightDp - 35) * density. When up is true
     * they go from 0 to that distance, otherwise back to 0. The caller starts the returned set.
     */
    final AnimatorSet createSlideAnimator(PromotionViews.Holder holder, boolean up, int duration) {
        AnimatorSet set = new AnimatorSet();
        ValueAnimator dimensionAnimator = up
                ? ValueAnimator.ofInt(new int[]{0, (int) ((dockHeightDp - 35) * density)})
                : ValueAnimator.ofInt(new int[]{(int) ((dockHeightDp - 35) * density), 0});
        dimensionAnimator.setDuration(duration);
        dimensionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int value = (Integer) animator.getAnimatedValue();

                FrameLayout.LayoutParams params =
                        (FrameLayout.LayoutParams) holder.bar.getLayoutParams();
                // The top margin follows half the animated value. For example, 200 px gives a
                // margin of 100.
                params.setMargins(0, value / 2, 0, 0);
                holder.bar.setLayoutParams(params);
            }
        });
        dimensionAnimator.setInterpolator(new DecelerateInterpolator());
        // Hardware layer only while translating. The end listener below sets it back to
        // LAYER_TYPE_NONE.
        ViewCompat.setLayerType(holder.root, View.LAYER_TYPE_HARDWARE, null);
        ObjectAnimator transAnim = up
                ? ObjectAnimator.ofFloat(holder.root, "translationY",
                        new float[]{0f, -(int) ((dockHeightDp - 35) * density)})
                : ObjectAnimator.ofFloat(holder.root, "translationY",
                        new float[]{-(int) ((dockHeightDp - 35) * density), 0f});
        transAnim.setDuration(duration);
        transAnim.setInterpolator(new DecelerateInterpolator());
        transAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ViewCompat.setLayerType(holder.root, View.LAYER_TYPE_NONE,
                        null);
            }
        });
        set.playTogether(new Animator[]{dimensionAnimator, transAnim});
        return set;
    }

    @Override
    public void onAppOpened(Target target, int position) {
        // Report the target to the tracker.
        XplodeCore.getInstance();

        PromotionManager recAppTracker = XplodeCore.getPromotionManager();
        // Dwell is measured from the timestamp given at init.
        recAppTracker.reportClick(activity.getBreakpoint(), timestamp,
                UiUtils.canOpen(activity, target), target.tracking, position);
    }

    /** Set the correct state of the badge. */
    final void updateBadge(boolean animated) {
        // Needs pagerAdapter to be set. The global layout listener creates it before the first
        // pre-draw.
        pagerAdapter.markVisible(views.pager.getCurrentItem());

        int count = promotion.getUnreadCount();
        // A zero or negative count hides the badge at once, with no animation.
        if (count <= 0) {
            // Nothing to count. Don't show the badge.
            badgeVisible = false;
            hideBadge(false);
            return;
        }

        views.header.badgeText.setText(Integer.toString(count));

        views.header.badgeText.setTextColor(promotion.badgeTextColor);

        badgeVisible = true;
        // When animated, the badge bounces in over 1500 ms and the title view slides over 300 ms.
        if (animated) {
            ViewPropertyAnimator.animate(views.header.icon)
                    .setDuration(1500)
                    .setInterpolator(new BounceInterpolator())
                    .scaleX(1.0f)
                    .scaleY(1.0f);
            ViewPropertyAnimator.animate(views.header.badgeText)
                    .setDuration(1500)
                    .setInterpolator(new BounceInterpolator())
                    .scaleX(1.0f)
                    .scaleY(1.0f);
            ViewPropertyAnimator.animate(views.header.title)
                    .setDuration(300L)
                    .setInterpolator(new OvershootInterpolator())
                    .translationX(0);
        } else {
            ViewHelper.setScaleX(views.header.icon, 1.0f);
            ViewHelper.setScaleY(views.header.icon, 1.0f);
            ViewHelper.setScaleX(views.header.badgeText, 1.0f);
            ViewHelper.setScaleY(views.header.badgeText, 1.0f);
            ViewHelper.setTranslationX(views.header.title, 0.0f);
        }
    }
}
