/*
 * Shows a paged grid promotion inside a PromotionActivity and drives its open and close
 * animations, image loading and tracking. On the first layout pass it queues image loads for the
 * product icon, background, footer icon, bar icons and each app's icon, then submits them
 * together. It also builds the pager adapter and records the tracking ids of the first page. On
 * the first pre-draw it slides the sheet or root into place and fades in the window dim. Page
 * selections add ids to the shared trackedIds set, which onPause reports and then replaces, and
 * onAppOpened reports clicks. Closing runs once, guarded by closing, and finishes the activity 100
 * ms after the slide ends; saving keeps onDestroy from writing lastShown during a state save.
 */
package com.quaderia.sdk.internal.ui.grid;

import android.R;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import com.quaderia.sdk.dependencies.nineoldandroids.animation.Animator;
import com.quaderia.sdk.dependencies.nineoldandroids.animation.AnimatorListenerAdapter;
import com.quaderia.sdk.dependencies.nineoldandroids.animation.AnimatorSet;

import com.quaderia.sdk.dependencies.nineoldandroids.animation.ArgbEvaluator;
import com.quaderia.sdk.dependencies.nineoldandroids.animation.ObjectAnimator;
import com.quaderia.sdk.dependencies.nineoldandroids.animation.ValueAnimator;
import com.quaderia.sdk.dependencies.universalimageloader.core.DisplayImageOptions;
import com.quaderia.sdk.dependencies.universalimageloader.core.ImageSource;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.FailReason;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.ImageAware;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.ImageViewAware;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.LoadedFrom;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.NonViewAware;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.ViewScaleType;
import com.quaderia.sdk.dependencies.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.quaderia.sdk.dependencies.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quaderia.sdk.dependencies.v4.view.ViewCompat;
import com.quaderia.sdk.dependencies.v4.view.ViewPager;
import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.XplodeCore;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.GridPromotion;
import com.quaderia.sdk.internal.promo.model.properties.PromotionImage;
import com.quaderia.sdk.internal.promo.model.properties.Target;
import com.quaderia.sdk.internal.ui.PromotionController;
import com.quaderia.sdk.internal.ui.PromotionViews;
import com.quaderia.sdk.internal.ui.dock.PromotionDockManager;
import com.quaderia.sdk.internal.utils.ImageLoaderProvider;
import com.quaderia.sdk.internal.utils.UiUtils;
import com.quaderia.sdk.internal.views.DefaultLogo;
import com.quaderia.sdk.internal.views.PlaceholderIconDrawable;
import com.quaderia.sdk.internal.views.grid.AppGridPage;
import com.quaderia.sdk.internal.views.grid.GridMetrics;
import com.quaderia.sdk.promotion.PromotionActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements PromotionController. Its package-visible fields are the state shared by the anonymous
 * listeners created in onCreate and onBackPressed, so most of them are read inside callbacks
 * rather than at the point of assignment.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public final class GridPresenter implements PromotionController {
    final GridViews                    views;
    final GridPromotion           promotion;
    /**
     * Stays null until the first global layout in onCreate builds it. onResume and
     * registerPageChangeListener depend on that timing.
     */
    GridPagerAdapter                           adapter         = null;
    final PromotionActivity               activity;
    /**
     * Taken from XplodeCore in the constructor. Shown and hidden with callingActivity as the key
     * during the open and close animations.
     */
    PromotionDockManager               dockManager;
    /**
     * When true, the start and end positions include topOffset * density, and the top bar's promo
     * slide plays alongside the main slide. When false, the main slide alone runs from the full
     * height.
     */
    boolean                         animated;
    /**
     * Key passed to every showDock and hideDock call and to lastShown in onDestroy.
     */
    String                         callingActivity;
    /**
     * Created in onCreate on the activity's main looper. finishAfter uses it for the delayed
     * finish, so closing before onCreate has run has no handler to post to.
     */
    Handler                         handler;
    /**
     * Scaled by density wherever it is used, so it is in density-independent units, not px.
     */
    int                             topOffset;
    float                           density;
    /**
     * Selects what slides and in which direction. When true, views.sheet moves from above the
     * screen and the dock bar is involved. When false, views.root moves up from below.
     */
    boolean                         fromTop;
    /**
     * GridProduct entries built once, in the first layout pass, and handed to the adapter. Each
     * entry's icon drawable is later filled by its own image load.
     */
    private List apps;
    /**
     * Gathers every load request made during the first layout pass so they can be submitted in a
     * single call at the end of it.
     */
    List             imageLoads;
    /**
     * A set, so an id seen on several page visits is reported once per pause. onPause reports it
     * and then swaps in a new empty set.
     */
    Set                   trackedIds;
    private boolean                         saving;
    /**
     * Page to show once the adapter exists. It is restored from the bundle in onCreate and updated
     * by the page change listener.
     */
    int             selectedPage;
    /**
     * Passed unchanged to both reportPresentation and reportClick.
     */
    private long                            startTime;
    /**
     * Set by the first onBackPressed. Any later call, including one through onDismissed, returns
     * before starting a second close animation.
     */
    private boolean                         closing;

    /**
     * The cast to PromotionActivity throws ClassCastException for any other Activity. Only fields
     * are set up here; all view work waits for onCreate.
     */
    public GridPresenter(final Activity activity, final GridViews views, final GridPromotion promotion, boolean animated, final boolean fromTop, final String callingActivity,
                        final int topOffset){
        this.activity = (PromotionActivity) activity;
        this.views = views;
        this.promotion = promotion;
        this.animated = animated;
        this.fromTop = fromTop;
        this.callingActivity = callingActivity;
        apps = new ArrayList();
        // XplodeCore.getInstance() is called before each XplodeCore accessor, here and in the tracking, timing
        // and click methods.
        XplodeCore.getInstance();
        // Read once and kept, so the later show and hide calls all go to this same manager
        // instance.
        dockManager = XplodeCore.getDockManager();
        trackedIds = new HashSet();
        imageLoads = new ArrayList();
        // Screen density, such as 2.0 on a 320 dpi screen. It converts topOffset and the promo
        // slide offsets to px.
        this.density = activity.getResources().getDisplayMetrics().density;
        closing = false;
        this.topOffset = topOffset;
    }

    @Override public void onCreate(Bundle bundle, long startTime) {
        this.startTime = startTime;
        saving = false;
        // A non-null bundle means the activity is being recreated. In that case the pre-draw
        // slide-in and the first-page tracking are both skipped.
        final boolean restoring = bundle != null;

        // Runs after the first layout, when views.pager has a measured width and height.
        // itemsPerPage below depends on those sizes.
        views.root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout(){
                // Removed first, so the whole setup below runs exactly once even though later
                // layout passes still occur.
                UiUtils.removeLayoutListener(views.root, this);

                // Product icon
                {
                    int size = GridMetrics.getIconSize(activity);
                    // Shown right away at icon size. The load listener below swaps the downloaded
                    // bitmap into this same drawable.
                    final PlaceholderIconDrawable placeholder = new PlaceholderIconDrawable(activity.getResources(), size);
                    views.productIcon.setImageDrawable(placeholder);
                    DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
                    optionsBuilder.cacheInMemory = true;
                    optionsBuilder.cacheOnDisk = true;
                    DisplayImageOptions options = optionsBuilder.build();
                    PromotionImage productImage = promotion.productIcon;
                    ImageSource productSource;
                    // With the hasParams flag set, the source gets the extra key, version and
                    // quality values; otherwise only the url value is used.
                    if (productImage.hasParams){
                        ImageSource.Builder sourceBuilder = new ImageSource.Builder(productImage.url,
                                productImage.key, productImage.version);
                        sourceBuilder.thumbnail = true;
                        productSource = sourceBuilder.quality(productImage.quality).build();
                    }else{
                        productSource = new ImageSource.Builder(productImage.url).build();
                    }
                    // Loads at size×size with FIT_INSIDE scaling and no target view. The bitmap
                    // reaches the placeholder only through the listener.
                    ImageAware loadListener = new NonViewAware(productSource, size, size,
                                                                ViewScaleType.FIT_INSIDE);
                    loadListener.options = options;
                    loadListener.listener = new SimpleImageLoadingListener() {
                        @Override public void onLoadingComplete(String imageUri, View view, Bitmap bmp, LoadedFrom loadedFrom){
                            super.onLoadingComplete(imageUri, view, bmp, loadedFrom);
                            placeholder.setBitmap(bmp);
                        }
                    };
                    // Only queued here. Nothing is fetched until the submit call at the end of the
                    // app-icons block.
                    imageLoads.add(loadListener);
                }

                // Picks the background variant for the current orientation. The method is called
                // again in the next step to fetch the image itself.
                int orientation = activity.getResources().getConfiguration().orientation;
                // Background
                if (promotion.getBackgroundImage(orientation) != null){
                    PromotionImage promotionImage = promotion.getBackgroundImage(orientation);
                    // Set a gray color instead of transparent
                    views.backgroundImage.setImageDrawable(new ColorDrawable(Color.argb(255, 79, 79, 79)));

                    DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
                    optionsBuilder.cacheInMemory = true;
                    optionsBuilder.cacheOnDisk = true;
                    // Uses the library's fade-in displayer for this load only. The icon loads
                    // appear without a fade.
                    optionsBuilder.displayer = new FadeInBitmapDisplayer();
                    DisplayImageOptions options = optionsBuilder.build();
                    ImageSource backgroundSource;
                    if (promotionImage.hasParams){
                        backgroundSource = new ImageSource.Builder(promotionImage.url,
                                promotionImage.key, promotionImage.version).quality(promotionImage.quality).build();
                    }else{
                        backgroundSource = new ImageSource.Builder(promotionImage.url).build();
                    }
                    // Decoded to the full display size with CROP scaling, so the bitmap fills the
                    // screen and its overflow is cut off.
                    int[] screenSize = UiUtils.getDisplaySize(activity);
                    ImageAware loadListener = new NonViewAware(backgroundSource, screenSize[0], screenSize[1],
                                                                ViewScaleType.CROP);
                    loadListener.options = options;
                    loadListener.listener = new SimpleImageLoadingListener() {
                        @Override public void onLoadingComplete(String imageUri, View view, Bitmap bmp, LoadedFrom loadedFrom){
                            super.onLoadingComplete(imageUri, view, bmp, loadedFrom);
                            views.backgroundImage.setImageBitmap(bmp);

                            // Builds a frosted version of the loaded background for pagerContainer
                            // in the background. On Honeycomb and later the pool executor runs it
                            // in parallel, because plain execute() is serial there.
                            FrostedBackgroundTask task = new FrostedBackgroundTask(activity, views.pagerContainer);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bmp);
                                // The return matters: an AsyncTask may run only once, and a second
                                // execute would throw IllegalStateException.
                                return;
                            }
                            task.execute(bmp);
                        }
                    };
                    imageLoads.add(loadListener);
                }else{
                    // With no background image for this orientation, a flat gray color is used and
                    // no frosted task runs.
                    views.backgroundImage.setBackgroundColor(Color.rgb(156, 154, 150));
                }

                // Icon
                {
                    // Decodes the footer and bar icons as if drawn for 320 dpi and scales them to
                    // the device density. For example, a 96 px source on a 480 dpi screen becomes
                    // 96 × 480 / 320 = 144 px.
                    final BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
                    bmpOptions.inScaled = true;
                    bmpOptions.inDensity = 320;
                    bmpOptions.inTargetDensity = activity.getResources().getDisplayMetrics().densityDpi;
                    DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
                    optionsBuilder.cacheInMemory = true;
                    optionsBuilder.cacheOnDisk = true;
                    optionsBuilder.decodingOptions = bmpOptions;
                    final DisplayImageOptions options = optionsBuilder.build();

                    // A missing footer icon and a failed footer load both end in the same
                    // DefaultLogo bitmap.
                    if (promotion.footerIcon == null){
                        views.footerIcon.setImageBitmap(DefaultLogo.createBitmap());
                    }else{
                        PromotionImage promoImage = promotion.footerIcon;
                        ImageSource iconSource;
                        if (promoImage.hasParams){
                            ImageSource.Builder sourceBuilder = new ImageSource.Builder(promoImage.url,
                                    promoImage.key, promoImage.version);
                            sourceBuilder.thumbnail = true;
                            iconSource = sourceBuilder.quality(promoImage.quality).build();
                        }else{
                            iconSource = new ImageSource.Builder(promoImage.url).build();
                        }
                        // Bound directly to views.footerIcon, so the loader sets the bitmap
                        // itself. The listener only handles failure.
                        ImageAware iconLoadListener = new ImageViewAware(iconSource, views.footerIcon);
                        iconLoadListener.options = options;
                        iconLoadListener.listener = new SimpleImageLoadingListener() {
                            @Override public void onLoadingFailed(String imageUri, View view, FailReason failReason){
                                // Fall back to the default icon
                                views.footerIcon.setImageBitmap(DefaultLogo.createBitmap());
                            }
                        };
                        imageLoads.add(iconLoadListener);
                    }

                    if (promotion.topBarIcon != null){
                        PromotionImage barIconImage = promotion.topBarIcon;
                        ImageSource barIconSource;
                        if (barIconImage.hasParams){
                            ImageSource.Builder sourceBuilder = new ImageSource.Builder(barIconImage.url,
                                    barIconImage.key, barIconImage.version);
                            sourceBuilder.thumbnail = true;
                            barIconSource = sourceBuilder.quality(barIconImage.quality).build();
                        }else{
                            barIconSource = new ImageSource.Builder(barIconImage.url).build();
                        }
                        // Bar icons are sized to the default bar height in px for both width and
                        // height.
                        int size = PromotionViews.getDefaultHeightPx(activity);
                        final ImageAware topBarIconLoad = new NonViewAware(barIconSource, size, size,
                                                                          ViewScaleType.FIT_INSIDE);
                        topBarIconLoad.options = options;
                        topBarIconLoad.listener = new SimpleImageLoadingListener() {
                            @Override public void onLoadingComplete(String imageUri, View view, Bitmap bmp, LoadedFrom loadedFrom){
                                super.onLoadingComplete(imageUri, view, bmp, loadedFrom);
                                views.topBar.icon.setImageBitmap(bmp);
                            }
                        };
                        imageLoads.add(topBarIconLoad);
                        // A second load of the same source is queued only when views.dockBar
                        // exists, for the image view of views.dockBar.
                        if (views.dockBar != null){
                            final ImageAware dockBarIconLoad = new NonViewAware(barIconSource, size, size,
                                                                               ViewScaleType.FIT_INSIDE);
                            dockBarIconLoad.options = options;
                            dockBarIconLoad.listener = new SimpleImageLoadingListener() {
                                @Override public void onLoadingComplete(String imageUri, View view, Bitmap bmp, LoadedFrom loadedFrom){
                                    super.onLoadingComplete(imageUri, view, bmp, loadedFrom);
                                    views.dockBar.icon.setImageBitmap(bmp);
                                }
                            };
                            imageLoads.add(dockBarIconLoad);
                        }
                    }
                }

                // Adapter for appList
                {
                    // Placeholder thumbnail
                    final int size = GridMetrics.getIconSize(activity);
                    // Cells per page are columns × rows for the measured pager. For example, 4
                    // columns × 3 rows gives 12, and the adapter splits apps into pages of that
                    // size.
                    int itemsPerPage = GridMetrics.getColumnCount(activity, views.pager.getMeasuredWidth()) * GridMetrics.getRowCount(activity, views.pager.getMeasuredHeight());
                    // A single gray square bitmap is shared as the starting image by every app's
                    // PlaceholderIconDrawable until that app's icon loads.
                    Bitmap placeholderBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    Paint placeholderPaint = new Paint();
                    placeholderPaint.setColor(Color.argb(255, 79, 79, 79));
                    placeholderPaint.setStyle(Paint.Style.FILL);
                    Canvas canvas = new Canvas(placeholderBitmap);
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), placeholderPaint);

                    // The cast is unchecked. Every element of promotion.products is used as a
                    // GridApp here and in the tracking loop below.
                    for (GridPromotion.GridApp app : (List<GridPromotion.GridApp>) promotion.products){
                        PromotionImage appImage = app.icon;
                        PlaceholderIconDrawable icon = new PlaceholderIconDrawable(activity.getResources(), placeholderBitmap, size);

                        // The icon drawable stored here is the one the app-icons block updates on
                        // load. The grid therefore shows the placeholder first and the real icon
                        // afterwards.
                        apps.add(new GridProduct(app.target.appNativeId, app.title, icon, appImage, app.target));
                    }

                    // Create adapter for appList
                    Breakpoint breakpoint = activity.getBreakpoint();
                    // The adapter exists only from this point on. onResume() checks it for null
                    // before registering the page listener.
                    adapter = new GridPagerAdapter(activity, breakpoint, apps, itemsPerPage);
                    views.pager.setAdapter(adapter);
                    // selectedPage is assigned near the end of the enclosing method, but that still
                    // happens before the first layout callback. The pager takes a page only once it
                    // has its adapter.
                    views.pager.setCurrentItem(selectedPage);
                    // Set indicator
                    views.pageIndicator.setViewPager(views.pager);

                    // Save first packages to tracking
                    if (!restoring){
                        // Records the promotion's own tracking id along with the first page's ids,
                        // because the page listener fires only on later page changes.
                        trackedIds.add(promotion.target.tracking);
                        // min() keeps the index inside the list when there are fewer apps than
                        // items per page. For example, 6 cells and 4 apps records 4 ids.
                        for (int i = 0; i < Math.min(itemsPerPage, promotion.products.size()); i++){
                            trackedIds.add(((GridPromotion.GridApp) promotion.products.get(i)).target.tracking);
                        }
                    }
                }

                // App icons
                {
                    int size = GridMetrics.getIconSize(activity);
                    DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
                    optionsBuilder.cacheInMemory = true;
                    optionsBuilder.cacheOnDisk = true;
                    DisplayImageOptions options = optionsBuilder.build();
                    // Queues one FIT_INSIDE load per product. Each listener writes into that
                    // product's own drawable, so the order in which loads complete does not
                    // matter.
                    for (final GridProduct app : (List<GridProduct>) apps){
                        PromotionImage appImage = app.image;
                        ImageSource appSource;
                        if (appImage.hasParams){
                            ImageSource.Builder sourceBuilder = new ImageSource.Builder(appImage.url,
                                    appImage.key, appImage.version).quality(appImage.quality);
                            sourceBuilder.thumbnail = true;
                            appSource = sourceBuilder.build();
                        }else{
                            appSource = new ImageSource.Builder(appImage.url).build();
                        }
                        ImageAware loadListener = new NonViewAware(appSource, size, size,
                                                                    ViewScaleType.FIT_INSIDE);
                        loadListener.options = options;
                        loadListener.listener = new SimpleImageLoadingListener() {
                            @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, LoadedFrom loadedFrom){
                                super.onLoadingComplete(imageUri, view, loadedImage, loadedFrom);
                                app.icon.setBitmap(loadedImage);
                            }
                        };
                        imageLoads.add(loadListener);
                    }
                    // Submits every queued request in one call: product, background, footer, bar
                    // and app icons.
                    ImageLoaderProvider.getImageLoader().submit(imageLoads);
                }

                // On restore the pre-draw slide is skipped. Playing the top bar slide with
                // duration 0 puts the bar straight back at its offset position when animated is
                // set.
                if (restoring && animated){
                    createPromoAnimation(views.topBar, true, 0).start();
                }
            }
        });

        // Runs just before the first frame, after layout, so root and sheet heights are known. It
        // removes itself and returns true to let that frame draw.
        views.root.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override public boolean onPreDraw(){
                views.root.getViewTreeObserver().removeOnPreDrawListener(this);

                if (!restoring){
                    // The start offset is in px. For example, topOffset 50 at density 2 gives 100,
                    // plus the sheet's top when UiUtils.isTablet is true.
                    float initY = animated ? topOffset * density : 0;
                    if (UiUtils.isTablet(activity)){
                        initY += views.sheet.getTop();
                    }
                    // The start position for the slide. For example, with root height 1000 and
                    // initY 100, a slide from below starts at 1000 − 100 = 900 and moves to 0; a
                    // slide from the top starts at −1000.
                    final float endY = fromTop ? -views.root.getHeight() : views.root.getHeight() - initY;
                    ObjectAnimator animation;
                    if (fromTop){
                        if (views.dockBar != null){
                            // Made visible for the opening from the top. The update listener hides
                            // it again once the sheet passes it, on tablets only.
                            views.dockBar.root.setVisibility(View.VISIBLE);
                        }
                        // Uses a hardware layer only while the slide runs. The end listener sets
                        // it back to LAYER_TYPE_NONE.
                        ViewCompat.setLayerType(views.sheet, View.LAYER_TYPE_HARDWARE, null);
                        animation = ObjectAnimator.ofFloat(views.sheet, "translationY", new float[] { endY, 0 });
                        animation.addListener(new AnimatorListenerAdapter() {
                            @Override public void onAnimationEnd(Animator animator){
                                super.onAnimationEnd(animator);
                                // Posts PromotionOpenFinishedEvent with the breakpoint name only
                                // after the slide has ended, in both branches.
                                EventBus.getInstance()
                                    .post(new PromotionEvents.PromotionOpenFinishedEvent(activity.getBreakpoint().name));
                                ViewCompat.setLayerType(views.sheet, View.LAYER_TYPE_NONE, null);
                            }
                        });
                    }else{
                        ViewCompat.setLayerType(views.root, View.LAYER_TYPE_HARDWARE, null);
                        animation = ObjectAnimator.ofFloat(views.root, "translationY", new float[] { endY, 0 });
                        animation.addListener(new AnimatorListenerAdapter() {
                            @Override public void onAnimationEnd(Animator animator){
                                super.onAnimationEnd(animator);
                                EventBus.getInstance()
                                    .post(new PromotionEvents.PromotionOpenFinishedEvent(activity.getBreakpoint().name));
                                ViewCompat.setLayerType(views.root, View.LAYER_TYPE_NONE, null);
                            }
                        });
                    }

                    // Runs for each frame but acts only when UiUtils.isTablet is true. currentY is
                    // endY × (1 − fraction); with endY 900 and fraction 0.5 it is 450.
                    animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override public void onAnimationUpdate(ValueAnimator animator){
                            if (UiUtils.isTablet(activity)){
                                float fraction = animator.animatedFraction;
                                float currentY = endY - endY * fraction;
                                int sheetHeight = views.sheet.getHeight();
                                // Here the sheet's bottom is measured without the top bar:
                                // currentY plus sheet height minus the top bar's bottom. Once that
                                // passes the dock bar's bottom, the dock is hidden and the bar
                                // made invisible.
                                if (fromTop && views.dockBar.root.getVisibility() == View.VISIBLE){
                                    int menuPos = views.dockBar.root.getBottom();
                                    int panelOffset = views.topBar.root.getBottom();
                                    sheetHeight -= panelOffset;

                                    if (currentY + sheetHeight > menuPos){
                                        GridPresenter.this.dockManager.hideDock(callingActivity, 0);
                                        views.dockBar.root.setVisibility(View.INVISIBLE);
                                    }
                                }
                                // Fires on each frame where currentY is under half the sheet
                                // height. For example, a sheet 800 high gives a threshold of 400.
                                if (!fromTop && currentY < sheetHeight / 2.0f){
                                    GridPresenter.this.dockManager.hideDock(callingActivity, 0);
                                }
                            }
                        }
                    });
                    animation.setDuration(300L);
                    animation.setInterpolator(new DecelerateInterpolator());
                    // The window dim fades in over the same 300 ms as the slide.
                    animateBackground(true);

                    // The set's setDuration(300) applies to both children, including every
                    // animator inside the promo AnimatorSet.
                    if (animated){
                        AnimatorSet slideAnimSet = new AnimatorSet();
                        Animator slideAnim = createPromoAnimation(views.topBar, true, 300);

                        slideAnimSet.playTogether(animation, slideAnim);
                        slideAnimSet.setDuration(300L);
                        slideAnimSet.setInterpolator(new DecelerateInterpolator());
                        slideAnimSet.start();
                    }else{
                        animation.start();
                    }
                }

                return true;
            }
        });

        // Both click listeners, including the one on views.topBar.arrow, are attached only when
        // views.actionButton exists.
        if (views.actionButton != null){
            views.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the promotion-level target to the activity, not a single app's
                    // target.
                    activity.resolveAppClick(promotion.target);
                }
            });
            views.topBar.arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing goes through onBackPressed(), which ignores repeat calls.
                    onBackPressed();
                }
            });
        }
        views.footerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens footerLink with ACTION_VIEW. Uri.parse does not check the string, so a
                // null footerLink fails here when the footer is clicked.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(promotion.footerLink));
                activity.startActivity(intent);
            }
        });

        // Bound to the activity's main looper, so the delayed finish in finishAfter runs on the UI
        // thread.
        handler = new Handler(activity.getMainLooper());

        // Sets the decor to the dim end color at once. When slide-in runs, animateBackground
        // starts it from transparent again on the first frame.
        activity.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#77000000"));
        // The key must match the one written in onSaveInstanceState(Bundle). A missing key reads as 0.
        selectedPage = bundle == null ? 0 : bundle.getInt("selectedPage");

        // Hidden before the first frame. The fromTop opening in onPreDraw is the step that makes
        // it visible.
        if (views.dockBar != null){
            views.dockBar.root.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Page selections reach the presenter through pageIndicator. Each selection stores the page
     * and adds every app on it to trackedIds, so revisited pages add nothing new. This needs
     * adapter and its pages to exist.
     */
    final void registerPageChangeListener(){
        views.pageIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position){
                selectedPage = position;
                List<GridProduct> pageApps = (List<GridProduct>) ((AppGridPage) adapter.pages.get(position)).getApplications();
                for (GridProduct app : pageApps){
                    trackedIds.add(app.target.tracking);
                }
            }
        });
    }

    /**
     * Registration has to wait for the adapter, which only exists after the first layout.
     */
    @Override public void onResume(){
        // The adapter is created on the first layout pass
        if (adapter == null){
            // Defers registration to the next layout pass. A listener is added on each resume that
            // happens while the adapter is still null.
            views.root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override public void onGlobalLayout(){
                    UiUtils.removeLayoutListener(views.root, this);
                    registerPageChangeListener();
                }
            });
        }else{
            registerPageChangeListener();
        }
    }

    @Override public void onPause(){
        // An empty set reports nothing. Otherwise the ids gathered since the last pause are sent
        // along with startTime.
        if (trackedIds.size() != 0){
            XplodeCore.getInstance();
            XplodeCore.getPromotionManager().reportPresentation(activity.getBreakpoint(), startTime, trackedIds);
        }
        // A new set, so ids gathered after this pause are reported on the next pause, not again
        // with these.
        trackedIds = new HashSet();
    }

    @Override public void onDestroy(){
        // Record the current time for this promotion unless the state is being saved
        if (!saving){
            long now = System.currentTimeMillis();
            XplodeCore.getInstance();
            // Stores the current time in millis in lastShown, keyed by callingActivity.
            XplodeCore.getDockManager().lastShown.put(callingActivity, now);
        }
    }

    @Override public void onDismissed(){
        // Dismissal takes the same guarded close path as the back button.
        onBackPressed();
    }

    /**
     * Always returns false. Only the first call starts the close; it posts the close-start event,
     * fades the dim out and slides away.
     */
    @Override public boolean onBackPressed(){
        if (closing){
            return false;
        }
        closing = true;
        EventBus.getInstance().post(new PromotionEvents.PromotionCloseStartEvent(activity.getBreakpoint().name));

        final float startY = 0;
        // Mirrors the start position in onPreDraw, so closing ends where opening began. For
        // example, root 1000 and offset 100 gives 900 when sliding down, or −1000 when sliding to
        // the top.
        float endY = animated ? topOffset * density : 0;
        if (UiUtils.isTablet(activity)){
            endY += views.sheet.getTop();
        }
        endY = fromTop ? -views.root.getHeight() : views.root.getHeight() - endY;

        ObjectAnimator moveAnim;
        final float finalEndY = endY;
        if (fromTop){
            // When UiUtils.isTablet is false, the controller is notified at once. Otherwise it is
            // notified during the animation, once the threshold is crossed.
            if (!UiUtils.isTablet(activity)){
                dockManager.showDock(callingActivity, 0, false);
            }

            ViewCompat.setLayerType(views.sheet, View.LAYER_TYPE_HARDWARE, null);
            // The sheet moves from 0 to finalEndY, which is negative here, so it slides up and off
            // screen.
            moveAnim = ObjectAnimator.ofFloat(views.sheet, "translationY", new float[] { startY, endY });
            moveAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override public void onAnimationUpdate(ValueAnimator animation){
                    if (UiUtils.isTablet(activity)){
                        float currentY = finalEndY - finalEndY * animation.animatedFraction;
                        // The threshold is three times the dock bar's bottom, negated. For
                        // example, bottom 60 gives −180. The INVISIBLE check means showDock runs
                        // once, and the bar is then set VISIBLE.
                        int threshold = -3 * views.dockBar.root.getBottom();
                        if (currentY + views.sheet.getHeight() >= threshold && views.dockBar.root.getVisibility() == View.INVISIBLE){
                            dockManager.showDock(callingActivity, 0, false);
                            views.dockBar.root.setVisibility(View.VISIBLE);
                        }

                    }
                }
            });
            finishAfter(views.sheet, moveAnim);
        }else{
            ViewCompat.setLayerType(views.root, View.LAYER_TYPE_HARDWARE, null);
            moveAnim = ObjectAnimator.ofFloat(views.root, "translationY", new float[] { startY, endY });
            moveAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override public void onAnimationUpdate(ValueAnimator animation){
                    // Uses the same formula as the opening listener. showDock is called on every
                    // frame where the value is below half the sheet height, not just once.
                    float currentY = finalEndY - finalEndY * animation.animatedFraction;
                    float threshold = views.sheet.getHeight() / 2.0f;
                    if (currentY < threshold){
                        dockManager.showDock(callingActivity, 0, false);
                    }
                }
            });
            finishAfter(views.root, moveAnim);
        }
        // Applied after finishAfter added its end listener, so the finish also fires after this
        // 300 ms slide.
        moveAnim.setDuration(300L);
        moveAnim.setInterpolator(new DecelerateInterpolator());
        // Fades the dim from #77000000 back to transparent over the same 300 ms.
        animateBackground(false);

        if (animated){
            AnimatorSet slideAnimSet = new AnimatorSet();
            Animator slideAnim = createPromoAnimation(views.topBar, false, 300);
            // The AnimatorSet duration overrides the promo animation's own 300 ms and the slide's
            // duration alike.
            slideAnimSet.playTogether(slideAnim, moveAnim);
            slideAnimSet.setDuration(300L);
            slideAnimSet.setInterpolator(new DecelerateInterpolator());
            slideAnimSet.start();
        }else{
            moveAnim.start();
        }

        return false;
    }

    /**
     * When the slide ends, this clears the view's hardware layer. About 100 ms later it finishes
     * the activity, and overridePendingTransition(0, 0) suppresses the system exit animation.
     */
    private void finishAfter(final View sheet, ObjectAnimator moveAnim){
        moveAnim.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation){
                super.onAnimationEnd(animation);
                ViewCompat.setLayerType(sheet, View.LAYER_TYPE_NONE, null);
                handler.postDelayed(new Runnable() {
                    @Override public void run(){
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                    }
                }, 100L);
            }
        });
    }

    /**
     * Setting saving here stops onDestroy() from recording a time for this save. onCreate(Bundle,
     * long) clears it again.
     */
    @Override public void onSaveInstanceState(Bundle out){
        saving = true;
        // Saves the pager's live current item rather than the selectedPage field.
        out.putInt("selectedPage", views.pager.getCurrentItem());
    }

    /**
     * Animates the decor background between transparent and the #77000000 dim. Fading in uses a
     * hardware layer on the decor view, which is cleared at the end. Fading out sets the window's
     * hardware acceleration flag instead.
     */
    final void animateBackground(boolean in){
        Integer colorFrom = activity.getResources().getColor(R.color.transparent);
        Integer colorTo = Color.parseColor("#77000000");
        if (in){
            ViewCompat.setLayerType(activity.getWindow().getDecorView(), View.LAYER_TYPE_HARDWARE, null);
        }else{
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        // ArgbEvaluator blends each channel separately. Halfway from transparent to #77000000,
        // alpha is (int)(0.5 × 119) = 59 and the color channels stay 0.
        ValueAnimator colorAnimation = in ? ValueAnimator.ofObject(new ArgbEvaluator(), new Object[] { colorFrom, colorTo })
            : ValueAnimator.ofObject(new ArgbEvaluator(), new Object[] { colorTo, colorFrom });
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animator){
                activity.getWindow().getDecorView().setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });
        colorAnimation.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation){
                super.onAnimationEnd(animation);
                ViewCompat.setLayerType(activity.getWindow().getDecorView(), View.LAYER_TYPE_NONE, null);
            }
        });
        colorAnimation.setDuration(300L);
        colorAnimation.setInterpolator(new DecelerateInterpolator());
        colorAnimation.start();
    }

    /**
     * Builds, but does not start, the promo item's slide: its top margin and its title
     * translation, each over duration ms. With in true it moves from 0 to the offset; otherwise it
     * returns to 0.
     */
    final AnimatorSet createPromoAnimation(final PromotionViews.Holder item, final boolean in, final int duration){
        AnimatorSet slideAnimSet = new AnimatorSet();

        // The slide distance in px. For example, topOffset 85 at density 2 gives (85 − 35) × 2 =
        // 100. A topOffset under 35 makes it negative, which reverses both slides.
        int initY = (int) ((topOffset - 35) * density);
        ValueAnimator slideHeight = in ? ValueAnimator.ofInt(new int[] { 0, initY }) : ValueAnimator.ofInt(new int[] { initY, 0 });
        slideHeight.setDuration(duration);
        slideHeight.setInterpolator(new DecelerateInterpolator());
        slideHeight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation){
                Integer margin = (Integer) animation.getAnimatedValue();
                // The cast requires item.bar to sit in a FrameLayout. Any other parent's
                // LayoutParams throws ClassCastException on the first frame.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) item.bar.getLayoutParams();
                // The margin is half the animated value, with its sign set by UiUtils.isTablet.
                // Integer division truncates, so 75 gives 37 or −37.
                layoutParams.setMargins(0, UiUtils.isTablet(activity) ? -margin / 2 : margin / 2, 0, 0);
                item.bar.setLayoutParams(layoutParams);
            }
        });

        // The hardware layer lasts only for the title slide, and its end listener clears it.
        ViewCompat.setLayerType(item.root, View.LAYER_TYPE_HARDWARE, null);
        // Its direction flips with UiUtils.isTablet, the same way the margin sign does.
        ObjectAnimator slideTitle = UiUtils.isTablet(activity)
                    ? in ? ObjectAnimator.ofFloat(item.root, "translationY", new float[] { 0, initY })
                          : ObjectAnimator.ofFloat(item.root, "translationY", new float[] { initY, 0 })
                    : in
                          ? ObjectAnimator.ofFloat(item.root, "translationY", new float[] { 0, -initY })
                          : ObjectAnimator.ofFloat(item.root, "translationY", new float[] { -initY, 0 });
        slideTitle.setDuration(duration);
        slideTitle.setInterpolator(new DecelerateInterpolator());
        slideTitle.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation){
                super.onAnimationEnd(animation);
                ViewCompat.setLayerType(item.root, View.LAYER_TYPE_NONE, null);
            }
        });

        // Both run together at the given duration. When nested in another AnimatorSet that sets a
        // duration, that outer duration applies instead.
        slideAnimSet.playTogether(slideHeight, slideTitle);

        return slideAnimSet;
    }

    /**
     * Reports the click with the breakpoint, startTime, whether UiUtils.canOpen allows the target,
     * the target's tracking id and its grid position.
     */
    @Override
    public final void onAppOpened(Target target, int position) {
        XplodeCore.getInstance();
        XplodeCore.getPromotionManager().reportClick(activity.getBreakpoint(), startTime, UiUtils.canOpen(activity, target), target.tracking, position);

    }
}
