/*
 * Runs an interstitial promotion screen: it wires the click handlers, reports the presentation,
 * runs a close countdown and an auto-advancing image pager, and slides the screen away when it is
 * dismissed. onCreate sets up the listeners and restores the countdown state. onResume registers
 * on the event bus, loads the icon and attaches a PagerLayoutListener that builds the pager.
 * onPause unregisters and stops the timers. The countdown and auto-advance start only after the
 * adapter posts its first LoadEvent, or on a later resume if one has already arrived.
 * Package-visible fields such as scrollState, autoScrolling and handler are shared between the
 * pager's page listener and the auto-advance task.
 */
package com.quaderia.sdk.internal.ui.interstitial;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import com.quaderia.sdk.dependencies.nineoldandroids.animation.Animator;
import com.quaderia.sdk.dependencies.nineoldandroids.animation.AnimatorListenerAdapter;
import com.quaderia.sdk.dependencies.nineoldandroids.view.ViewPropertyAnimator;
import com.quaderia.sdk.dependencies.squareup.otto.Subscribe;

import com.quaderia.sdk.dependencies.universalimageloader.core.DisplayImageOptions;
import com.quaderia.sdk.dependencies.universalimageloader.core.ImageSource;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.LoadedFrom;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.NonViewAware;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.ViewScaleType;
import com.quaderia.sdk.dependencies.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.XplodeCore;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.promo.ClickReportTask;
import com.quaderia.sdk.internal.promo.PromotionManager;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.InterstitialPromotion;
import com.quaderia.sdk.internal.promo.model.properties.PromotionImage;
import com.quaderia.sdk.internal.promo.model.properties.Target;
import com.quaderia.sdk.internal.ui.PromotionController;
import com.quaderia.sdk.internal.utils.ImageLoaderProvider;
import com.quaderia.sdk.internal.utils.UiUtils;
import com.quaderia.sdk.internal.utils.tasks.TaskExecutor;
import com.quaderia.sdk.internal.views.PlaceholderIconDrawable;
import com.quaderia.sdk.promotion.PromotionActivity;

public final class InterstitialController implements PromotionController {
    final PromotionActivity activity;

    final InterstitialViews views;

    final InterstitialPromotion promotion;

    /**
     * Direction of auto-advance. AutoAdvanceTask flips it at either end, so with 3 pages the pager
     * goes 0, 1, 2 and then back 1, 0.
     */
    boolean forward = true;
    /**
     * Copied from promotion.advanceInterval in startTimers and used as a postDelayed delay in
     * milliseconds. A value of zero or less means no auto-advance task is posted.
     */
    int autoAdvanceDelay;
    AutoAdvanceTask autoAdvanceTask;

    /**
     * Last state from onPageScrollStateChanged. AutoAdvanceTask moves the pager only while this is
     * 0, the idle state.
     */
    int scrollState;
    /**
     * Main-looper handler created in startTimers and set to null in onPause. While it is null,
     * neither the auto-advance loop nor onPageSelected posts anything.
     */
    Handler handler;

    /**
     * Set to true just before a programmatic page change, so onPageSelected can tell that change
     * from a user swipe and skip the delay reset; onPageSelected then clears it.
     */
    boolean autoScrolling = true;

    private CountDownTimer countDownTimer;
    boolean countdownDone;
    /**
     * Remaining countdown in milliseconds. It is updated on every tick and saved in the instance
     * state, so a restart or recreation continues from the last tick.
     */
    int countdownMillis;
    /**
     * Guards onBackPressed so the dismiss animation and close event happen at most once.
     */
    private boolean dismissed;
    private long startTime;

    /**
     * Set by PagerLayoutListener. It is null when no blurred background is used, and the page
     * listener then skips moving the pager frame.
     */
    BlurredBackground parallax;
    /**
     * Becomes true on the first LoadEvent. It makes startTimers run once from onImageLoadEvent,
     * and again from onResume() after a teardown.
     */
    private boolean imageLoaded;

    public InterstitialController(Activity activity,
                                  InterstitialViews views,
                                  InterstitialPromotion promotion) {
        // The cast requires the caller to pass a PromotionActivity; any other Activity throws
        // ClassCastException here.
        this.activity = (PromotionActivity)activity;
        this.views = views;
        this.promotion = promotion;
        dismissed = false;
        imageLoaded = false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState, long presentedTime) {
        // Kept as startTime and later passed on as the presentedTime when a target is clicked.
        startTime = presentedTime;

        views.countdownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A tap on the countdown behaves like back, so it dismisses only after the
                // countdown has finished.
                onBackPressed();
            }
        });

        // One listener for both the call-to-action button and the content area, so either opens
        // the promotion target.
        final View.OnClickListener resolveClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                activity.resolveAppClick(promotion.target);
            }
        };

        views.ctaButton.setOnClickListener(resolveClickListener);
        views.contentLayout.setOnClickListener(resolveClickListener);

        if (savedInstanceState == null) {
            // play the enter animation only on first creation, not after a recreation
            views.root.getViewTreeObserver().addOnPreDrawListener(new InterstitialPreDrawListener(this));
        }

        XplodeCore.getInstance();
        // This runs on every onCreate, recreations included, with the breakpoint of the hosting
        // activity and the given time.
        XplodeCore.getPromotionManager().reportPresentation(activity.getBreakpoint(), presentedTime, null);

        // On recreation the countdown continues from the saved remaining time and done flag
        // instead of starting over.
        if (savedInstanceState != null) {
            countdownMillis = savedInstanceState.getInt("currentCountdown");
            countdownDone = savedInstanceState.getBoolean("countdownDone");
        } else {
            // One extra second so the first shown number matches the duration after integer
            // division. Example: closeCountdown 5000 gives 6000, and a first tick near 5990 shows 5990
            // / 1000 = 5.
            countdownMillis = promotion.closeCountdown + 1000;
        }
    }

    @Override
    public final void onResume() {
        // Registers this instance, which onImageLoadEvent relies on. onPause() reverses the
        // registration.
        EventBus.getInstance().register(this);

        // The icon is optional; without one the icon view is set to GONE and takes no layout
        // space.
        if (promotion.icon != null) {
            final PromotionImage image = promotion.icon;
            // 60 scaled by display density. It is used both for the placeholder and as the decode
            // width and height of the icon image.
            final int iconSize = UiUtils.scale(60, activity.getResources().getDisplayMetrics().density);
            final PlaceholderIconDrawable placeholder = new PlaceholderIconDrawable(activity.getResources(), iconSize);
            views.iconImage.setImageDrawable(placeholder);

            final DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            optionsBuilder.cacheOnDisk = true;
            optionsBuilder.cacheInMemory = true;
            final DisplayImageOptions displayOptions = optionsBuilder.build();

            ImageSource request;
            // Images with parameters are requested by url, key, version and quality as a
            // thumbnail; the others by plain url.
            if (image.hasParams) {
                final ImageSource.Builder requestBuilder = new ImageSource.Builder(image.url, image.key, image.version)
                        .quality(image.quality);
                requestBuilder.thumbnail = true;
                request = requestBuilder.build();
            } else {
                request = new ImageSource.Builder(image.url).build();
            }

            // The load is not bound to a view, so the result reaches the screen only through the
            // listener below.
            final NonViewAware displayTask =
                    new NonViewAware(request, iconSize, iconSize,
                            ViewScaleType.FIT_INSIDE);
            displayTask.options = displayOptions;
            displayTask.listener = new SimpleImageLoadingListener() {
                @Override
                public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, LoadedFrom loadInfo) {
                    super.onLoadingComplete(imageUri, view, loadedImage, loadInfo);
                    // The bitmap goes into the placeholder drawable already set on iconImage, so
                    // the view keeps the same drawable.
                    placeholder.setBitmap(loadedImage);
                }
            };

            ImageLoaderProvider.getImageLoader().submit(displayTask);
        } else {
            views.iconImage.setVisibility(View.GONE);
        }

        // Pager setup waits for the next layout so the pager's width and height are known. The
        // listener runs on every resume, but it builds the adapter only once and re-attaches the
        // page listener that onPause removed.
        views.pager.getViewTreeObserver().addOnGlobalLayoutListener(new PagerLayoutListener(this));

        // onPause() cancels the countdown and drops the handler. If images loaded earlier, no
        // new first LoadEvent will restart the timers, so they are restarted here.
        if (imageLoaded) {
            startTimers();
        }
    }

    /**
     * Self-reposting step of auto-advance. It reverses at either end, moves one page if the pager
     * is idle, and reposts while a handler exists. Example with 3 pages: at position 2 going
     * forward it flips direction and moves to page 1.
     */
    protected final class AutoAdvanceTask implements Runnable {
        @Override
        public final void run() {
            final int position = views.pager.getCurrentItem();

            // End check against the adapter's count: forward at the last page or backward at page
            // 0 flips the direction before moving.
            if ((forward && (position == (views.pager.getAdapter().getCount() - 1)))
                    || (!forward && position == 0)) {
                forward = !forward;
            }

            // only advance while the pager is idle
            if (scrollState == 0) {
                if (forward) {
                    // Set before setCurrentItem so that onPageSelected sees it and does not
                    // restart the delay as it would for a user swipe.
                    autoScrolling = true;
                    views.pager.setCurrentItem(position + 1, true);
                } else {
                    autoScrolling = true;
                    views.pager.setCurrentItem(position - 1, true);
                }
            }

            // onPause() nulls the handler, which ends the self-posting loop after teardown.
            if (handler != null) {
                // The task reposts even when it skipped the move during a scroll, so auto-advance
                // resumes once the pager is idle again.
                handler.postDelayed(this, autoAdvanceDelay);
            }
        }
    }

    @Override
    public final void onPause() {
        // Pairs with the registration in onResume, so LoadEvents are not delivered while paused.
        EventBus.getInstance().unregister(this);

        if (countDownTimer != null) {
            // countdownMillis keeps its last ticked value, so startTimers on the next resume
            // builds a new timer from the remaining time.
            countDownTimer.cancel();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // Detaches the page listener while paused; PagerLayoutListener attaches a new one on
        // resume.
        views.pageIndicator.setOnPageChangeListener(null);
    }

    @Override
    public final void onDestroy() {

    }

    @Override
    public final boolean onBackPressed() {
        // Back dismisses only after the countdown has finished and only once.
        if (countdownDone && !dismissed) {
            onDismissed();
            return false;
        }

        return false;
    }

    @Override
    public final void onDismissed() {
        // Set before the animation starts, so a tap or back press during the slide-out does not
        // start a second dismissal.
        dismissed = true;

        final Breakpoint breakpoint = activity.getBreakpoint();
        EventBus.getInstance()
                .post(new PromotionEvents.PromotionCloseStartEvent(breakpoint.name));

        // Slides the root down by its own height over 200 ms and finishes the activity only when
        // the animation ends.
        ViewPropertyAnimator.animate(views.root)
                .setDuration(200L)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(Animator animator) {
                        activity.finish();
                    }
                })
                .translationY((float) views.root.getHeight());
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        // The keys must match those read in onCreate(Bundle, long).
        outState.putBoolean("countdownDone", countdownDone);
        outState.putInt("currentCountdown", countdownMillis);
    }

    private void startTimers() {
        if (!countdownDone) {
            // Ticks once a second from the remaining time. Example: 6000 ms shows 5 on the first
            // tick at about 5990 ms and shows the end character after about 6 seconds.
            countDownTimer = new CountDownTimer(countdownMillis, 1000L) {
                @Override
                public final void onTick(long millisUntilFinished) {
                    // Stored on every tick so onSaveInstanceState and a later restart use the
                    // remaining time.
                    countdownMillis = (int) millisUntilFinished;
                    views.countdownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    views.countdownText.setText(String.valueOf(countdownMillis / 1000));
                }

                @Override
                public final void onFinish() {
                    // From here onBackPressed(), and so a tap on countdownText, can dismiss the screen.
                    countdownDone = true;
                    // The text is enlarged from 18 sp to 26 sp and the number is replaced by a
                    // single fixed character.
                    views.countdownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                    views.countdownText.setText("\u00d7");
                }
            };

            countDownTimer.start();
        }

        // A fresh handler on every call, because onPause() discards the old one.
        handler = new Handler(activity.getMainLooper());

        autoAdvanceDelay = promotion.advanceInterval;
        // Only a positive interval creates and posts the task. Each call makes a new task, and the
        // page listener reposts whichever task is current.
        if (autoAdvanceDelay > 0) {
            autoAdvanceTask = new AutoAdvanceTask();
            handler.postDelayed(autoAdvanceTask, autoAdvanceDelay);
        }
    }

    /**
     * Called for every LoadEvent, whether the load succeeded or failed. The first one shows the
     * countdown and starts the timers; later ones only keep it visible.
     */
    @Subscribe
    public final void onImageLoadEvent(PromotionPagerAdapter.LoadEvent event) {
        views.countdownText.setVisibility(View.VISIBLE);
        if (!imageLoaded) {
            startTimers();
        }

        // Set after the call, so only the first event starts the timers; later ones rely on
        // onResume.
        imageLoaded = true;
    }

    /**
     * Reports a click on a target: it posts a clicked event on the bus and runs a ClickReportTask
     * in the background with the breakpoint, the presented time from onCreate, whether the target
     * can be opened and the target's tracking string.
     */
    @Override
    public final void onAppOpened(Target target, int position) {
        XplodeCore.getInstance();
        final PromotionManager tracker = XplodeCore.getPromotionManager();
        final Breakpoint breakpoint = activity.getBreakpoint();
        final long presentedTime = startTime;
        // Whether UiUtils.canOpen says the target can be opened on this device; it is passed to
        // the report as the installed flag.
        final boolean installed = UiUtils.canOpen(activity, target);
        final String tracking = target.tracking;

        EventBus.getInstance()
                .post(new PromotionEvents.PromotionClickedEvent(breakpoint.name));
        TaskExecutor.getInstance()
                .runInBackground(new ClickReportTask(tracker, breakpoint, presentedTime, installed, tracking));
    }
}
