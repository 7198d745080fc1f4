/*
 * Holds the state and views of a promotion bar that sits in a PopupWindow at the top or bottom of
 * an activity, and drives its show and hide animations. setPromotion fills in title, colors and
 * image, and showPopup wraps the root view in a popup that stays parked off screen unless visible
 * is set. animateShow and animateHide slide the view in or out and post start and finish events
 * keyed by breakpointName. A bounce show doubles the popup height and then runs the snapshot,
 * shrink and dismiss tasks on a main-thread handler, and those tasks read this class's package
 * fields. views and breakpoint must be assigned before showPopup, refreshVisibility or updateBadge
 * run.
 */
package com.quaderia.sdk.internal.ui.dock;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import com.quaderia.sdk.PromotionDockAnimation;
import com.quaderia.sdk.dependencies.nineoldandroids.animation.Animator;
import com.quaderia.sdk.dependencies.nineoldandroids.animation.AnimatorListenerAdapter;

import com.quaderia.sdk.dependencies.nineoldandroids.animation.ObjectAnimator;
import com.quaderia.sdk.dependencies.nineoldandroids.view.ViewHelper;
import com.quaderia.sdk.dependencies.nineoldandroids.view.ViewPropertyAnimator;
import com.quaderia.sdk.dependencies.universalimageloader.core.DisplayImageOptions;
import com.quaderia.sdk.dependencies.universalimageloader.core.ImageSource;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.ImageViewAware;
import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.GridPromotion;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.promo.model.properties.PromotionImage;
import com.quaderia.sdk.internal.ui.EaseOutCubicInterpolator;
import com.quaderia.sdk.internal.ui.PromotionViews;
import com.quaderia.sdk.internal.utils.ImageLoaderProvider;
import com.quaderia.sdk.internal.utils.UiUtils;

public class PromotionDock
{
    public int backgroundColor;
    public View.OnTouchListener touchListener;

    public PromotionViews.Holder views;

    /**
     * Whether the dock should be on screen: showPopup parks the popup off screen when this is
     * false, and refreshVisibility shows the dock again only when it is true.
     */
    public boolean visible;
    /**
     * Gates animateShow and the snapshot and shrink tasks; while false, none of them do anything.
     */
    public boolean active;
    public String breakpointName;
    /**
     * Mode that refreshVisibility passes to animateShow; it starts as NONE.
     */
    int showAnimation;
    public int textColor;
    public String title;
    /**
     * Extra y offset for a top dock, used only when applyOffset is set; the constructor starts it
     * at -1.
     */
    public int topOffset;
    /**
     * Size code that PromotionViews.getHeightDp turns into the popup height.
     */
    public int dimension;
    public PopupWindow popup;
    /**
     * Popup that holds the bitmap copy made by DockSnapshotTask.
     */
    PopupWindow snapshotPopup;
    public boolean atTop;
    /**
     * Display density, used to turn dp sizes into pixels.
     */
    private float density;
    public boolean applyOffset;
    public PromotionImage image;
    public boolean laidOut;
    public boolean badgeShown;
    public int heightDp;
    public boolean animating;
    /**
     * Set in showPopup; anchors the snapshot popup and receives touches that fall outside the
     * dock.
     */
    View decorView;
    /**
     * Its promotion decides the tablet layout in showPopup and whether updateBadge does anything,
     * so it must be set before either is called.
     */
    public Breakpoint breakpoint;

    /**
     * Only state flags and sizes are set here; views, breakpoint and the promotion fields stay
     * unset until assigned from outside or by setPromotion.
     */
    public PromotionDock(Context context, boolean atTop, View.OnTouchListener touchListener, String breakpointName, int dimension)
    {
        this.atTop = atTop;
        this.topOffset = -1;
        this.touchListener = touchListener;
        this.density = context.getResources().getDisplayMetrics().density;
        this.dimension = dimension;
        this.applyOffset = true;
        this.active = false;
        this.laidOut = false;
        this.visible = false;
        this.badgeShown = false;
        this.breakpointName = breakpointName;
        this.showAnimation = PromotionDockAnimation.NONE;
        this.heightDp = PromotionViews.getHeightDp(dimension);
        this.animating = false;
    }

    /**
     * Mode NONE hides the view at once, and modes SLIDE and BOUNCE slide it out over 200 ms and hide it at the
     * end. Any other mode posts only the first event and leaves the view as it is.
     */
    final void animateHide(final View view, int animation)
    {
        // The start event is posted for every mode, including modes that then do nothing.
        EventBus.getInstance().post(new PromotionEvents.DockHideStartEvent(this.breakpointName));
        switch (animation)
        {
            case PromotionDockAnimation.NONE:
                EventBus.getInstance().post(new PromotionEvents.DockHideFinishedEvent(this.breakpointName));
                view.clearAnimation();
                // INVISIBLE (not GONE) keeps the view's height, which shrinkPopup reads to
                // move the popup off screen.
                view.setVisibility(View.INVISIBLE);
                view.setEnabled(false);
                shrinkPopup(view);
                break;
            case PromotionDockAnimation.SLIDE:
            case PromotionDockAnimation.BOUNCE:
                // Slides from the rest position to just past the dock's own edge, for example to
                // -120 for a 120 px top dock.
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", new float[]{0.0f, getSlideDistance(view, this.atTop)});
                animator.setDuration(200L);
                animator.addListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public final void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);
                        // The finish event is posted only after the slide ends, and the view is
                        // then hidden and the popup parked just as in mode NONE.
                        EventBus.getInstance().post(new PromotionEvents.DockHideFinishedEvent(PromotionDock.this.breakpointName));
                        view.clearAnimation();
                        view.setVisibility(View.INVISIBLE);
                        view.setEnabled(false);
                        PromotionDock.this.shrinkPopup(view);
                    }
                });
                animator.start();
                return;
        }
    }

    /**
     * Does nothing unless the dock is active. Modes NONE and SLIDE slide in over 0 and 200 ms, and mode BOUNCE
     * bounces. Any other mode starts no animation but still moves the popup back into place.
     */
    final void animateShow(final View view, final int animation)
    {
        if (!this.active)
        {
            return;
        }
        EventBus.getInstance().post(new PromotionEvents.DockShowStartEvent(this.breakpointName));
        ObjectAnimator animator = null;
        switch (animation)
        {
            case PromotionDockAnimation.NONE:
                // A duration of 0 still runs the listener below, so the view is made visible and
                // enabled even without a visible slide.
                animator = createSlideInAnimator(view, 0);
                break;
            case PromotionDockAnimation.SLIDE:
                animator = createSlideInAnimator(view, 200);
                break;
            case PromotionDockAnimation.BOUNCE:
                animator = createBounceInAnimator(view, true);
                break;
        }
        if (animator != null)
        {
            if (animation == PromotionDockAnimation.BOUNCE)
            {
                // Bounce starts 200 ms after the start event.
                animator.startDelay = 200L;
            }
            animator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public final void onAnimationStart(Animator runningAnimation)
                {
                    super.onAnimationStart(runningAnimation);
                    view.setVisibility(View.VISIBLE);
                    view.setEnabled(true);
                    // Bounce doubles the popup height at its start; DockShrinkTask halves it again
                    // after the snapshot.
                    if (animation == PromotionDockAnimation.BOUNCE && PromotionDock.this.popup != null && PromotionDock.this.active)
                    {
                        PromotionDock.this.popup.update(PromotionDock.this.popup.getWidth(), PromotionDock.this.popup.getHeight() * 2);
                    }
                }

                @Override
                public final void onAnimationEnd(Animator runningAnimation)
                {
                    super.onAnimationEnd(runningAnimation);
                    if (animation == PromotionDockAnimation.BOUNCE && PromotionDock.this.popup != null && PromotionDock.this.active)
                    {
                        // For bounce, the snapshot chain starts before the finish event is posted.
                        PromotionDock.this.scheduleSnapshot(view);
                    }
                    EventBus.getInstance().post(new PromotionEvents.DockShowFinishedEvent(PromotionDock.this.breakpointName));
                }
            });
            animator.start();
        }
        if (this.popup != null)
        {
            // This undoes the -height offset that showPopup and shrinkPopup use to park the popup off
            // screen. A width and height of -1 keep the current size. As in showPopup, the y offset
            // applies only to a top dock with applyOffset set.
            this.popup.update(0, this.atTop && this.applyOffset ? this.topOffset : 0, -1, -1);
        }
    }

    /**
     * Returns the offset that puts the view fully outside its edge: the view height for a bottom
     * dock (downward) and minus the height for a top dock (upward).
     */
    private static float getSlideDistance(View view, boolean fromTop)
    {
        float height = view.getHeight();
        if (fromTop)
        {
            height = -view.getHeight();
        }
        return height;
    }

    /**
     * Moves the popup out by one view height and keeps its size. This depends on clipping being
     * disabled in showPopup.
     */
    private void shrinkPopup(View view)
    {
        if (this.popup != null)
        {
            this.popup.update(0, -view.getHeight(), this.popup.getWidth(), this.popup.getHeight());
        }
    }

    /**
     * Animates from just outside the edge back to rest; a duration of 0 makes it a jump.
     */
    private ObjectAnimator createSlideInAnimator(View view, int duration)
    {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", new float[]{getSlideDistance(view, this.atTop), 0.0f});
        animator.setDuration(duration);
        return animator;
    }

    /**
     * Loads the promotion image into imageView through the shared image loader, with both memory
     * and disk caching.
     */
    public static void loadImage(Context context, ImageView imageView, PromotionImage promotionImage)
    {
        // Images are treated as xhdpi assets and scaled to the screen density
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = true;
        // With inDensity 320 and a 480 dpi screen, a 100 px wide image decodes at 150 px.
        options.inDensity = 320;
        options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
        DisplayImageOptions.Builder displayOptionsBuilder = new DisplayImageOptions.Builder();
        displayOptionsBuilder.decodingOptions = options;
        displayOptionsBuilder.cacheInMemory = true;
        displayOptionsBuilder.cacheOnDisk = true;
        DisplayImageOptions displayOptions = displayOptionsBuilder.build();
        ImageSource imageSource;
        // When hasParams is set, the source is built from url, key, version and quality.
        // Otherwise only url is used.
        if (promotionImage.hasParams)
        {
            ImageSource.Builder sourceBuilder = new ImageSource.Builder(promotionImage.url, promotionImage.key, promotionImage.version).quality(promotionImage.quality);
            // The thumbnail flag is set only on the parameterised source.
            sourceBuilder.thumbnail = true;
            imageSource = sourceBuilder.build();
        }
        else
        {
            imageSource = new ImageSource.Builder(promotionImage.url).build();
        }
        ImageViewAware request = new ImageViewAware(imageSource, imageView);
        request.options = displayOptions;
        ImageLoaderProvider.getImageLoader().submit(request);
    }

    /**
     * For a top dock the 12 values go in the last four slots of the radius array, and otherwise in
     * the first four; roundedDrawable receives the array as is.
     */
    public final void setRoundedBackground(View view, int color)
    {
        float[] radii;
        if (this.atTop)
        {
            radii = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 12.0f, 12.0f, 12.0f, 12.0f};
        }
        else
        {
            radii = new float[]{12.0f, 12.0f, 12.0f, 12.0f, 0.0f, 0.0f, 0.0f, 0.0f};
        }
        UiUtils.setBackground(view, UiUtils.roundedDrawable(color, radii));
    }

    /**
     * Needs views and breakpoint set, and the activity's window must already have a decor view to
     * anchor to.
     */
    public final void showPopup(Activity activity)
    {
        Context context = activity.getApplicationContext();
        final View view = this.views.root;
        // 48 = Gravity.TOP, 80 = Gravity.BOTTOM
        int gravity = this.atTop ? 48 : 80;
        FrameLayout.LayoutParams layoutParams;
        // Tablets, except for recommended-apps promotions, get a fixed width of 575 scaled units
        // that is centered horizontally (1 is Gravity.CENTER_HORIZONTAL); other cases keep the
        // root's own width.
        if (UiUtils.isTablet(context) && !(this.breakpoint.promotion instanceof RecommendedAppsPromotion))
        {
            layoutParams = new FrameLayout.LayoutParams(UiUtils.scale(575, this.density), view.getLayoutParams().height, gravity | 1);
        }
        else
        {
            layoutParams = new FrameLayout.LayoutParams(view.getLayoutParams().width, view.getLayoutParams().height, gravity);
        }
        this.decorView = activity.getWindow().getDecorView();
        this.views.root.setLayoutParams(layoutParams);
        // Any earlier popup is dismissed so repeated calls to showPopup do not stack windows.
        if (this.popup != null)
        {
            this.popup.dismiss();
        }
        // If getHeightDp returns 50 and density is 2.0, the popup is 100 px tall and full width
        // (-1 is MATCH_PARENT).
        int height = (int) (this.density * PromotionViews.getHeightDp(this.dimension));
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.addView(this.views.root);
        this.popup = new PopupWindow(frameLayout, -1, height);
        this.popup.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
        // Touches outside the dock are passed on to the activity's window
        this.popup.setTouchInterceptor(new View.OnTouchListener()
        {
            @Override
            public final boolean onTouch(View touchedView, MotionEvent motionEvent)
            {
                boolean handled;
                // Only the first pointer's coordinates decide where the touch goes.
                int x = (int) motionEvent.getX(0);
                int y = (int) motionEvent.getY(0);
                // Touches inside the root's bounds go to the dock itself.
                if (new Rect(PromotionDock.this.views.root.getLeft(), PromotionDock.this.views.root.getTop(), Math.abs(PromotionDock.this.views.root.getRight()), PromotionDock.this.views.root.getBottom()).contains(x, y))
                {
                    handled = PromotionDock.this.views.root.dispatchTouchEvent(motionEvent);
                }
                else
                {
                    // The copy is built from raw screen coordinates rather than popup-local ones,
                    // so the decor view gets the point in its own window terms.
                    MotionEvent copy = MotionEvent.obtain(motionEvent.getDownTime(), motionEvent.getEventTime(), motionEvent.getAction(), motionEvent.getRawX(), motionEvent.getRawY(), motionEvent.getMetaState());
                    handled = PromotionDock.this.decorView.dispatchTouchEvent(copy);
                }
                return handled;
            }
        });
        // With clipping off, the negative y offsets used to park the popup can move it past the
        // screen edge.
        this.popup.setClippingEnabled(false);
        this.popup.showAtLocation(this.decorView, this.atTop ? 48 : 80, 0, this.atTop && this.applyOffset ? this.topOffset : 0);
        // A visible dock stays where showAtLocation put it; otherwise the popup moves up by its
        // own height until animateShow brings it back.
        if (this.visible)
        {
            this.popup.update();
        }
        else
        {
            this.popup.update(0, -height, this.popup.getWidth(), this.popup.getHeight());
        }
    }

    final View getView()
    {
        // Returns null until views is assigned.
        View view = null;
        if (this.views != null)
        {
            view = this.views.root;
        }
        return view;
    }

    /**
     * The handler is created on the main looper and then passed along, so the snapshot, shrink and
     * dismiss steps all post to the same handler.
     */
    final void scheduleSnapshot(View view)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new DockSnapshotTask(this, view, handler), 100L);
    }

    /**
     * Always hides the view at once first, so a show always starts from the hidden, parked state;
     * the show then runs only if visible is set and does nothing unless active is also set.
     */
    public final void refreshVisibility()
    {
        if (this.visible)
        {
            animateHide(this.views.root, PromotionDockAnimation.NONE);
            animateShow(this.views.root, this.showAnimation);
            return;
        }
        animateHide(this.views.root, PromotionDockAnimation.NONE);
    }

    /**
     * Affects only recommended-apps promotions and returns early for any other type or for null.
     */
    public final void updateBadge(boolean animate)
    {
        Promotion promotion = this.breakpoint.promotion;
        if (promotion == null || !(promotion instanceof RecommendedAppsPromotion))
        {
            return;
        }
        int count = ((RecommendedAppsPromotion) promotion).getUnreadCount();
        // A count of zero or less clears badgeShown, scales icon and badgeText to 0, and
        // shifts title by 28 scaled units.
        if (count <= 0)
        {
            this.badgeShown = false;
            ViewHelper.setScaleX(this.views.icon, 0.0f);
            ViewHelper.setScaleX(this.views.badgeText, 0.0f);
            ViewHelper.setTranslationX(this.views.title, -UiUtils.scale(28, this.density));
            return;
        }
        this.badgeShown = true;
        // With animate false, the duration is 0 and the icon, badge and title jump to their final
        // state.
        int duration = animate ? 300 : 0;
        this.views.badgeText.setText(Integer.toString(count));
        ViewPropertyAnimator.animate(this.views.icon).setDuration(duration).scaleX(1.0f).scaleY(1.0f);
        ViewPropertyAnimator.animate(this.views.badgeText).setDuration(duration).scaleX(1.0f).scaleY(1.0f);
        ViewPropertyAnimator.animate(this.views.title).setDuration(duration).translationX(0.0f);
    }

    /**
     * Animates through three keyframes over 1100 ms with an ease-out cubic curve. It starts at the
     * view height when fromOutside is set and at 0 otherwise, passes an overshoot of minus
     * scale(20, density), then comes to rest at 0. If scale returns 40 for a 100 px bottom dock,
     * the path is 100, -40, 0, which means it rises past rest and then settles; a top dock flips
     * both signs to -100, 40, 0.
     */
    public final ObjectAnimator createBounceInAnimator(View view, boolean fromOutside)
    {
        float start = fromOutside ? view.getHeight() : 0.0f;
        float overshoot = -UiUtils.scale(20, this.density);
        if (this.atTop)
        {
            start *= -1.0f;
            overshoot *= -1.0f;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", new float[]{start, overshoot, 0.0f});
        animator.setInterpolator(new EaseOutCubicInterpolator());
        animator.setDuration(1100L);
        return animator;
    }

    /**
     * Grid promotions set all four fields from their top-bar values. Recommended-apps promotions
     * set only the title and fixed colors and leave image as it was, so DockRefreshTask will then
     * generate an icon unless an image was set before. Any other type, including null, throws.
     */
    public final void setPromotion(Promotion promotion)
    {
        if (promotion instanceof GridPromotion)
        {
            GridPromotion gridPromotion = (GridPromotion) promotion;
            this.title = gridPromotion.topBarText;
            this.textColor = gridPromotion.topBarColor;
            this.backgroundColor = gridPromotion.topBarBackgroundColor;
            this.image = gridPromotion.topBarIcon;
        }
        else if (promotion instanceof RecommendedAppsPromotion)
        {
            this.title = ((RecommendedAppsPromotion) promotion).topBarText;
            this.textColor = 0x7F000000;
            this.backgroundColor = Color.WHITE;
        }
        else
        {
            throw new RuntimeException("Unknown promotion to show promotion dock for");
        }
    }
}
