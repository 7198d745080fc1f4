/*
 * Runs a full-screen media promotion: an optional video plays first, then an image with a close
 * button that counts down before it will dismiss the screen. The activity calls the lifecycle
 * methods. onCreate wires the buttons, loads the image once its view is measured, animates the
 * screen in and starts playback, while onPause, onResume and onSaveInstanceState carry the video
 * position, the remaining countdown and the finished flags across pauses and recreation. The
 * countdown is started by the image loading listener once the video is finished, by the completion
 * listener when the video ends, or by onResume when both hold. Open, video, click and close events
 * go to the event bus, and presentations and clicks are reported through the promotion manager.
 */
package com.quaderia.sdk.internal.ui.media;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import com.quaderia.sdk.dependencies.nineoldandroids.animation.Animator;
import com.quaderia.sdk.dependencies.nineoldandroids.animation.AnimatorListenerAdapter;

import com.quaderia.sdk.dependencies.nineoldandroids.animation.ValueAnimator;
import com.quaderia.sdk.dependencies.nineoldandroids.view.ViewHelper;
import com.quaderia.sdk.dependencies.nineoldandroids.view.ViewPropertyAnimator;
import com.quaderia.sdk.dependencies.universalimageloader.core.ImageLoader;
import com.quaderia.sdk.dependencies.universalimageloader.core.ImageSource;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.FailReason;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.ImageViewAware;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.LoadedFrom;
import com.quaderia.sdk.dependencies.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quaderia.sdk.dependencies.v4.view.ViewCompat;
import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.XplodeCore;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.promo.MediaCache;
import com.quaderia.sdk.internal.promo.MediaClickReportTask;
import com.quaderia.sdk.internal.promo.PromotionManager;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.MediaPromotion;
import com.quaderia.sdk.internal.promo.model.properties.PromotionImage;
import com.quaderia.sdk.internal.promo.model.properties.Target;
import com.quaderia.sdk.internal.ui.PromotionController;
import com.quaderia.sdk.internal.utils.UiUtils;
import com.quaderia.sdk.internal.utils.tasks.TaskExecutor;
import com.quaderia.sdk.internal.views.CountdownDrawable;
import com.quaderia.sdk.promotion.PromotionActivity;

import java.io.File;

public final class MediaPromotionController implements PromotionController {
    final MediaViews views;
    final MediaPromotion promotion;
    final PromotionActivity activity;
    /**
     * True when a video plays before the image. When false, onCreate forces videoFinished to true
     * so the image flow runs at once.
     */
    boolean hasVideo;
    /**
     * Set only when the image finishes loading. onResume needs it before it restarts the
     * countdown.
     */
    boolean imageLoaded;
    /**
     * True once the video has completed, or from the start when there is no video. It gates both
     * the countdown and closing.
     */
    boolean videoFinished;
    /**
     * Runs over the rest of the video to refresh the progress drawable, and is cancelled on pause.
     */
    ValueAnimator animator;
    /**
     * Drawable behind the progress view. Its remaining field is set to the time left in the video.
     */
    CountdownDrawable progress;
    /**
     * Set when the countdown timer finishes. The close button and back action only dismiss after
     * it.
     */
    boolean countdownDone;
    /**
     * Time the promotion was shown, in milliseconds. onCreate keeps an earlier nonzero value, and
     * replay resets it to the current time.
     */
    long presentedTime;
    /**
     * Milliseconds left on the close countdown. It is updated on each tick, so a paused or
     * recreated screen resumes from the last tick.
     */
    int countdown;
    /**
     * Last video position in milliseconds, taken on pause or restored from saved state. Playback
     * resumes from it.
     */
    int videoPosition;
    /**
     * Set when dismissal begins, so a later close does not start a second exit animation.
     */
    private boolean closing;
    /**
     * The one running close countdown, kept so that pause can cancel it and a new start can
     * replace it.
     */
    private CountDownTimer countdownTimer;

    public MediaPromotionController(PromotionActivity activity, MediaViews views, MediaPromotion promotion, boolean hasVideo) {
        this.closing = false;
        this.videoPosition = 0;
        this.activity = activity;
        this.views = views;
        this.promotion = promotion;
        this.hasVideo = hasVideo;
        this.countdownDone = false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState, long presentedTime) {
        // Reset on every create; the loading listener sets it again for the newly loaded image.
        this.imageLoaded = false;
        // The passed time is taken only while the field is still 0, so a value set earlier, such
        // as by replay, is kept.
        if (this.presentedTime == 0) {
            this.presentedTime = presentedTime;
        }
        // Restoring resumes where the screen left off. Keys missing from the bundle read as false
        // or 0.
        if (savedInstanceState != null) {
            this.countdownDone = savedInstanceState.getBoolean("countdownDone");
            this.countdown = savedInstanceState.getInt("currentCountdown");
            this.videoPosition = savedInstanceState.getInt("currentPosition");
            this.videoFinished = savedInstanceState.getBoolean("videoFinished");
        } else {
            // A fresh screen starts one second above the promotion's countdown. With
            // closeCountdown 5000 the timer runs 6000 ms, and since the label divides by 1000 and
            // truncates, a first tick just under 6000 shows 5.
            this.countdown = this.promotion.closeCountdown + 1000;
            this.videoFinished = false;
        }
        // A video screen forces landscape orientation (0) and sets the full-screen window flag
        // (1024).
        if (this.views.videoView != null) {
            this.activity.setRequestedOrientation(0);
            this.activity.getWindow().setFlags(1024, 1024);
        }
        this.views.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MediaPromotionController.this.activity.resolveAppClick(MediaPromotionController.this.promotion.target);
            }
        });
        // Delegates to onBackPressed, so the button dismisses only under the same conditions as
        // the back action.
        this.views.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                MediaPromotionController.this.onBackPressed();
            }
        });
        // Replay counts as a new presentation. It records a fresh presented time on the activity,
        // reports it, and plays the video from the start with the close and replay buttons hidden.
        this.views.replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                MediaPromotionController.this.presentedTime = System.currentTimeMillis();
                MediaPromotionController.this.activity.setPresentedTime(MediaPromotionController.this.presentedTime);
                XplodeCore.getInstance();
                XplodeCore.getPromotionManager().reportPresentation(MediaPromotionController.this.activity.getBreakpoint(), MediaPromotionController.this.presentedTime, MediaPromotionController.this.hasVideo);
                MediaPromotionController.this.views.root.setBackgroundColor(MediaPromotionController.this.activity.getResources().getColor(android.R.color.black));
                MediaPromotionController.this.views.closeButton.setVisibility(4);
                MediaPromotionController.this.views.replayButton.setVisibility(4);
                MediaPromotionController.this.views.videoView.setVisibility(0);
                MediaPromotionController.this.views.videoView.seekTo(0);
                MediaPromotionController.this.views.videoView.start();
            }
        });
        // loadImage computes padding from the measured size. If the view has no size yet, loading
        // waits for the first layout pass, and the listener removes itself so it runs once.
        if (this.views.image.getMeasuredHeight() == 0 || this.views.image.getMeasuredWidth() == 0) {
            this.views.root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public final void onGlobalLayout() {
                    UiUtils.removeLayoutListener(MediaPromotionController.this.views.root, this);
                    MediaPromotionController.this.loadImage();
                }
            });
        } else {
            loadImage();
        }
        // The entry animation and the open-finished event happen only on a fresh start, not after
        // recreation.
        if (savedInstanceState == null) {
            this.views.root.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public final boolean onPreDraw() {
                    MediaPromotionController.this.views.root.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Without video, the root starts at twice its height below its place and
                    // slides up over 250 ms on a hardware layer, which is dropped at the end. With
                    // video, the open-finished event is posted at once.
                    if (!MediaPromotionController.this.hasVideo) {
                        // start below the screen and slide up into place
                        int rootHeight = MediaPromotionController.this.views.root.getHeight();
                        ViewHelper.setTranslationY(MediaPromotionController.this.views.root, rootHeight * 2);
                        ViewCompat.setLayerType(MediaPromotionController.this.views.root, View.LAYER_TYPE_HARDWARE, null);
                        ViewPropertyAnimator.animate(MediaPromotionController.this.views.root).setDuration(250L).setInterpolator(new DecelerateInterpolator()).translationY(0.0f).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public final void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                EventBus.getInstance().post(new PromotionEvents.PromotionOpenFinishedEvent(MediaPromotionController.this.activity.getBreakpoint().name));
                                ViewCompat.setLayerType(MediaPromotionController.this.views.root, View.LAYER_TYPE_NONE, null);
                            }
                        });
                    } else {
                        EventBus.getInstance().post(new PromotionEvents.PromotionOpenFinishedEvent(MediaPromotionController.this.activity.getBreakpoint().name));
                    }
                    return true;
                }
            });
        }
        // Reported on every create, including after recreation, with the presented time kept from
        // before.
        XplodeCore.getInstance();
        XplodeCore.getPromotionManager().reportPresentation(this.activity.getBreakpoint(), this.presentedTime, this.hasVideo);
        if (!this.hasVideo) {
            this.videoFinished = true;
        }
        // No video, or a finished one, skips playback. A finished video goes straight to the end
        // state: image and replay button shown, progress view and video hidden.
        if (!this.hasVideo || this.videoFinished) {
            if (this.hasVideo) {
                this.views.root.setBackgroundColor(this.promotion.backgroundColor);
                this.views.image.setVisibility(0);
                this.views.videoProgressView.setVisibility(4);
                this.views.videoView.setVisibility(4);
                this.views.replayButton.setVisibility(0);
                return;
            }
            return;
        }
        // Otherwise the video plays on a black background from its file in the media cache.
        this.views.root.setBackgroundColor(this.activity.getResources().getColor(android.R.color.black));
        MediaCache.getInstance();
        String videoSource = this.promotion.video.url;
        File video = MediaCache.getMediaFile(this.activity, videoSource);
        this.views.videoView.setVideoURI(Uri.fromFile(video));
        // Once the player is prepared, the image gives way to the progress view, and the drawable
        // is built with the full duration.
        this.views.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public final void onPrepared(MediaPlayer mp) {
                MediaPromotionController.this.views.image.setVisibility(4);
                MediaPromotionController.this.views.videoProgressView.setVisibility(0);
                int duration = mp.getDuration();
                float screenDensity = MediaPromotionController.this.activity.getResources().getDisplayMetrics().density;
                MediaPromotionController.this.progress = new CountdownDrawable(duration, screenDensity, Color.argb(90, 0, 0, 0));
                UiUtils.setBackground(MediaPromotionController.this.views.videoProgressView, MediaPromotionController.this.progress);
                // The animator covers the part of the video still to play. For example, a duration
                // of 30000 and a saved position of 12000 give an 18000 ms animation. A position of
                // -1 counts as 0.
                int initValue = MediaPromotionController.this.videoPosition == -1 ? 0 : MediaPromotionController.this.videoPosition;
                MediaPromotionController.this.animator = ValueAnimator.ofInt(new int[]{initValue, duration / 1000});
                MediaPromotionController.this.animator.setDuration(duration - initValue);
                MediaPromotionController.this.animator.setInterpolator(new LinearInterpolator());
                // Each frame sets the drawable's remaining time from the player's actual position,
                // not from the animated value.
                MediaPromotionController.this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public final void onAnimationUpdate(ValueAnimator animation) {
                        // show the time left in the video
                        long position = MediaPromotionController.this.views.videoView.getCurrentPosition();
                        MediaPromotionController.this.progress.remaining = MediaPromotionController.this.progress.duration - position;
                        MediaPromotionController.this.progress.invalidateSelf();
                    }
                });
                MediaPromotionController.this.animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        MediaPromotionController.this.hideProgressView();
                    }
                });
                MediaPromotionController.this.animator.start();
                EventBus.getInstance().post(new PromotionEvents.VideoStartEvent(MediaPromotionController.this.activity.getBreakpoint().name));
            }
        });
        // At the end, the screen switches to its end state, marks the video finished and starts
        // the countdown from its remaining milliseconds unless it has already run.
        this.views.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(MediaPlayer mp) {
                MediaPromotionController.this.hideProgressView();
                MediaPromotionController.this.views.videoProgressView.setVisibility(4);
                MediaPromotionController.this.views.root.setBackgroundColor(MediaPromotionController.this.promotion.backgroundColor);
                MediaPromotionController.this.views.closeButton.setVisibility(0);
                MediaPromotionController.this.views.image.setVisibility(0);
                MediaPromotionController.this.views.videoView.setVisibility(4);
                MediaPromotionController.this.views.replayButton.setVisibility(0);
                MediaPromotionController.this.videoFinished = true;
                if (!MediaPromotionController.this.countdownDone) {
                    MediaPromotionController.this.startCountdown(MediaPromotionController.this.countdown);
                }
                EventBus.getInstance().post(new PromotionEvents.VideoFinishedEvent(MediaPromotionController.this.activity.getBreakpoint().name));
            }
        });
    }

    /**
     * Pads the image view to the promotion's size percentage for the current orientation, picks
     * the image for that orientation and submits it to the image loader. The padding needs
     * measured sizes, so onCreate calls this only after layout.
     */
    final void loadImage() {
        MediaPromotion mediaPromotion = this.promotion;
        // Orientation 2 is landscape. Each orientation has its own size percentage.
        boolean inLandscape = this.activity.getResources().getConfiguration().orientation == 2;
        float sizePercent = inLandscape ? mediaPromotion.landscapeImageSizeOnScreen : mediaPromotion.portraitImageSizeOnScreen;
        // sizePercent is the percent of the view the image fills, centered. For width 1000 and 80,
        // newWidth is 800 and 100 goes on each side.
        float scaleRatio = sizePercent / 100.0f;
        int newWidth = (int) (this.views.image.getMeasuredWidth() * scaleRatio);
        int newHeight = (int) (this.views.image.getMeasuredHeight() * scaleRatio);
        int xPadding = (this.views.image.getMeasuredWidth() - newWidth) / 2;
        int yPadding = (this.views.image.getMeasuredHeight() - newHeight) / 2;
        this.views.image.setPadding(xPadding, yPadding, xPadding, yPadding);
        PromotionImage portraitImage = mediaPromotion.portraitImage;
        // Landscape prefers landscapeImage when present. Otherwise portraitImage is used, falling back to
        // landscapeImage when it is null.
        PromotionImage image = (inLandscape && mediaPromotion.landscapeImage != null) || portraitImage == null ? mediaPromotion.landscapeImage : portraitImage;
        ImageSource.Builder sourceBuilder = new ImageSource.Builder(image.url, image.key, image.version);
        sourceBuilder.thumbnail = true;
        ImageSource imageSource = sourceBuilder.build();
        ImageViewAware displayTask = new ImageViewAware(imageSource, this.views.image);
        // Either outcome shows the close button for a promotion without video. With video, the
        // completion listener shows it instead.
        displayTask.listener = new SimpleImageLoadingListener() {
            @Override
            public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                if (!MediaPromotionController.this.hasVideo) {
                    MediaPromotionController.this.views.closeButton.setVisibility(0);
                }
            }

            @Override
            public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, LoadedFrom loadedFrom) {
                super.onLoadingComplete(imageUri, view, loadedImage, loadedFrom);
                if (!MediaPromotionController.this.hasVideo) {
                    MediaPromotionController.this.views.closeButton.setVisibility(0);
                }
                MediaPromotionController.this.views.loadingSpinner.setVisibility(4);
                // Without video, videoFinished is already true, so the countdown begins as soon as
                // the image is shown.
                if (MediaPromotionController.this.videoFinished && !MediaPromotionController.this.countdownDone) {
                    MediaPromotionController.this.startCountdown(MediaPromotionController.this.countdown);
                }
                MediaPromotionController.this.imageLoaded = true;
            }
        };
        ImageLoader.getInstance().submit(displayTask);
    }

    @Override
    public final void onResume() {
        // An unfinished video continues from the saved position.
        if (this.hasVideo && !this.videoFinished) {
            this.views.videoView.seekTo(this.videoPosition);
            this.views.videoView.start();
        }
        // Restarts the countdown from the milliseconds left, under the same conditions the loading
        // listener uses plus the image being loaded.
        if (this.imageLoaded && this.videoFinished && !this.countdownDone) {
            startCountdown(this.countdown);
        }
    }

    @Override
    public final void onPause() {
        if (this.hasVideo) {
            // The saved position only moves forward, so a lower reading does not overwrite it.
            // VideoAbortedEvent is posted on each pause of a video screen, finished or not.
            if (this.views.videoView.getCurrentPosition() >= this.videoPosition) {
                this.videoPosition = this.views.videoView.getCurrentPosition();
            }
            this.views.videoView.pause();
            EventBus.getInstance().post(new PromotionEvents.VideoAbortedEvent(this.activity.getBreakpoint().name));
        }
        // Both are stopped here. The countdown later restarts from the stored remaining
        // milliseconds.
        if (this.animator != null) {
            this.animator.cancel();
        }
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final boolean onBackPressed() {
        // Dismisses only when the countdown is done, the video is finished and no close is in
        // progress. It returns false in every case.
        if (!this.countdownDone || this.closing || !this.videoFinished) {
            return false;
        }
        onDismissed();
        return false;
    }

    @Override
    public final void onDismissed() {
        // Set first so repeated taps during the exit animation do nothing.
        this.closing = true;
        EventBus.getInstance().post(new PromotionEvents.PromotionCloseStartEvent(this.activity.getBreakpoint().name));
        // Slides the root down by its own height over 200 ms, then finishes the activity when the
        // animation ends.
        ViewPropertyAnimator.animate(this.views.root).setDuration(200L).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animator) {
                MediaPromotionController.this.activity.finish();
            }
        }).translationY((float) this.views.root.getHeight());
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("countdownDone", this.countdownDone);
        outState.putInt("currentCountdown", this.countdown);
        outState.putBoolean("videoFinished", this.videoFinished);
        // A position is saved only for video screens. A videoPosition of 0 means none was recorded
        // by a pause, so the player's current position is read instead.
        if (this.hasVideo) {
            if (this.videoPosition == 0) {
                outState.putInt("currentPosition", this.views.videoView.getCurrentPosition());
            } else {
                outState.putInt("currentPosition", this.videoPosition);
            }
        }
    }

    /**
     * Ticks every 1000 ms. Each tick stores the milliseconds left and shows whole seconds in the
     * close button at 18 sp. On finish it marks the countdown done and shows a close sign at 26
     * sp, which lets onBackPressed dismiss.
     */
    final void startCountdown(int millis) {
        // A countdown already running is cancelled, so one timer runs and pause can stop it.
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }
        this.countdownTimer = new CountDownTimer((long) millis, 1000) {
            @Override
            public final void onTick(long millisUntilFinished) {
                MediaPromotionController.this.countdown = (int) millisUntilFinished;
                MediaPromotionController.this.views.closeButton.setTextSize(2, 18.0f);
                MediaPromotionController.this.views.closeButton.setText(String.valueOf(MediaPromotionController.this.countdown / 1000));
            }

            @Override
            public final void onFinish() {
                MediaPromotionController.this.countdownDone = true;
                MediaPromotionController.this.views.closeButton.setTextSize(2, 26.0f);
                MediaPromotionController.this.views.closeButton.setText("×");
            }
        };
        this.countdownTimer.start();
    }

    final void hideProgressView() {
        // Uses GONE (8) below API 11 and INVISIBLE (4) otherwise.
        this.views.videoProgressView.setVisibility(Build.VERSION.SDK_INT < 11 ? 8 : 4);
    }

    @Override
    public final void onAppOpened(Target target, int position) {
        XplodeCore.getInstance();
        PromotionManager tracker = XplodeCore.getPromotionManager();
        Breakpoint breakpoint = this.activity.getBreakpoint();
        long presentedAt = this.presentedTime;
        boolean installed = UiUtils.canOpen(this.activity, target);
        String tracking = target.tracking;
        boolean withVideo = this.hasVideo;
        EventBus.getInstance().post(new PromotionEvents.PromotionClickedEvent(breakpoint.name));
        TaskExecutor.getInstance().runInBackground(new MediaClickReportTask(tracker, breakpoint, presentedAt, installed, tracking, withVideo));
    }
}
