package com.quaderia.sdk.internal.Prior_Incantato.Lordeza;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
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

import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Incendio;
import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Prior_Incantato;
import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Reducio;
import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Tergeo_2;
import com.quaderia.sdk.dependencies.Orchideous.Lordeza.Glisseo;
import com.quaderia.sdk.dependencies.Orchideous.Lordeza.Levicorpus;
import com.quaderia.sdk.dependencies.v4.view.Erecto;
import com.quaderia.sdk.dependencies.v4.view.ViewPager;
import com.quaderia.sdk.internal.Prior_Incantato.Levicorpus.Oppugno;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.GridPromotion;
import com.quaderia.sdk.internal.promo.model.properties.PromotionImage;
import com.quaderia.sdk.internal.promo.model.properties.Target;
import com.quaderia.sdk.internal.utils.Scruge;
import com.quaderia.sdk.internal.utils.Silencio;
import com.quaderia.sdk.promotion.PromotionActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Promotion screen for a GridPromotion: it loads the backdrop, background, icon and app images,
 * pages the app grid, slides the sheet in and out, and reports which app ids were shown.
 */
@TargetApi(9)
public final class Incarcerous implements com.quaderia.sdk.internal.Prior_Incantato.Lordeza_2 {
    final Nox                    nox;
    final GridPromotion           promotion;
    Flipendo                           adapter         = null;
    final PromotionActivity               activity;
    Oppugno               controller;
    boolean                         animated;
    String                         promotionId;
    Handler                         handler;
    int                             topOffset;
    float                           density;
    boolean                         fromTop;
    private List apps;
    List             imageLoads;
    Set                   trackedIds;
    private boolean                         saving;
    int             selectedPage;
    private long                            startTime;
    private boolean                         closing;

    public Incarcerous(final Activity activity, final Nox nox, final GridPromotion promotion, boolean animated, final boolean fromTop, final String promotionId,
                        final int topOffset){
        // The activity must be a PromotionActivity, or this cast throws ClassCastException.
        this.activity = (PromotionActivity) activity;
        this.nox = nox;
        this.promotion = promotion;
        this.animated = animated;
        this.fromTop = fromTop;
        this.promotionId = promotionId;
        apps = new ArrayList();
        // Pack.Lordeza() is called before each Pack accessor, here and in the tracking, timing
        // and click methods.
        com.quaderia.sdk.internal.Pack.Lordeza();
        controller = com.quaderia.sdk.internal.Pack.Incarcerous();
        trackedIds = new HashSet();
        imageLoads = new ArrayList();
        // Offsets are multiplied by this density, so topOffset is in dp. For example, 50 dp at
        // density 2 gives 100 px.
        this.density = activity.getResources().getDisplayMetrics().density;
        closing = false;
        this.topOffset = topOffset;
    }

    @Override public void Lordeza(Bundle bundle, long startTime) {
        this.startTime = startTime;
        saving = false;
        final boolean restoring = bundle != null;

        // This work needs measured view sizes, so it runs in the global layout callback rather
        // than directly in this method.
        nox.Lordeza.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout(){
                Scruge.Lordeza(nox.Lordeza, this);

                // Backdrop
                {
                    // The placeholder drawable is shown at once, and the loaded bitmap is handed
                    // to it when the load finishes.
                    int size = com.quaderia.sdk.internal.views.Lordeza.Orchideous.Tergeo(activity);
                    final com.quaderia.sdk.internal.views.Ennervate placdrawable = new com.quaderia.sdk.internal.views.Ennervate(activity.getResources(), size);
                    nox.Prior_Incantato.setImageDrawable(placdrawable);
                    Tergeo_2.Lordeza_2 optionsBuilder = new Tergeo_2.Lordeza_2();
                    optionsBuilder.Incarcerous = true;
                    optionsBuilder.Incendio = true;
                    Tergeo_2 options = optionsBuilder.Lordeza();
                    PromotionImage backdropImage = promotion.productIcon;
                    com.quaderia.sdk.dependencies.Lordeza.Orchideous.Oppugno backdropSource;
                    // With the Silencio flag set, the source gets the extra Tergeo, Flipendo and
                    // Incendio values; otherwise only the Lordeza value is used.
                    if (backdropImage.Silencio){
                        com.quaderia.sdk.dependencies.Lordeza.Orchideous.Oppugno.Lordeza_2 sourceBuilder = new com.quaderia.sdk.dependencies.Lordeza.Orchideous.Oppugno.Lordeza_2(backdropImage.Lordeza,
                                backdropImage.Tergeo, backdropImage.Flipendo);
                        sourceBuilder.Ennervate = true;
                        backdropSource = sourceBuilder.Lordeza(backdropImage.Incendio).Lordeza();
                    }else{
                        backdropSource = new com.quaderia.sdk.dependencies.Lordeza.Orchideous.Oppugno.Lordeza_2(backdropImage.Lordeza).Lordeza();
                    }
                    Prior_Incantato loadListener = new Incendio(backdropSource, size, size,
                                                                com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Oppugno.Lordeza);
                    loadListener.Orchideous = options;
                    loadListener.Flipendo = new com.quaderia.sdk.dependencies.Lordeza.Orchideous.Prior_Incantato.Flipendo() {
                        @Override public void Lordeza(String imageUri, View view, Bitmap bmp, Reducio damage){
                            super.Lordeza(imageUri, view, bmp, damage);
                            placdrawable.Lordeza(bmp);
                        }
                    };
                    imageLoads.add(loadListener);
                }

                int orientation = activity.getResources().getConfiguration().orientation;
                // Background
                if (promotion.getBackgroundImage(orientation) != null){
                    PromotionImage promotionImage = promotion.getBackgroundImage(orientation);
                    // Set a gray color instead of transparent
                    nox.Levicorpus.setImageDrawable(new ColorDrawable(Color.argb(255, 79, 79, 79)));

                    Tergeo_2.Lordeza_2 optionsBuilder = new Tergeo_2.Lordeza_2();
                    optionsBuilder.Incarcerous = true;
                    optionsBuilder.Incendio = true;
                    optionsBuilder.Imperio = new com.quaderia.sdk.dependencies.Lordeza.Orchideous.Tergeo.Orchideous();
                    Tergeo_2 options = optionsBuilder.Lordeza();
                    com.quaderia.sdk.dependencies.Lordeza.Orchideous.Oppugno backgroundSource;
                    if (promotionImage.Silencio){
                        backgroundSource = new com.quaderia.sdk.dependencies.Lordeza.Orchideous.Oppugno.Lordeza_2(promotionImage.Lordeza,
                                promotionImage.Tergeo, promotionImage.Flipendo).Lordeza(promotionImage.Incendio).Lordeza();
                    }else{
                        backgroundSource = new com.quaderia.sdk.dependencies.Lordeza.Orchideous.Oppugno.Lordeza_2(promotionImage.Lordeza).Lordeza();
                    }
                    int[] screenSize = Scruge.Orchideous(activity);
                    Prior_Incantato loadListener = new Incendio(backgroundSource, screenSize[0], screenSize[1],
                                                                com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Oppugno.Orchideous);
                    loadListener.Orchideous = options;
                    loadListener.Flipendo = new com.quaderia.sdk.dependencies.Lordeza.Orchideous.Prior_Incantato.Flipendo() {
                        @Override public void Lordeza(String imageUri, View view, Bitmap bmp, Reducio damage){
                            super.Lordeza(imageUri, view, bmp, damage);
                            nox.Levicorpus.setImageBitmap(bmp);

                            Lordeza_2 task = new Lordeza_2(activity, nox.Incendio);
                            // From API 11, execute() runs tasks one at a time on a single thread,
                            // so the thread pool executor lets this task run alongside others.
                            // Older versions only have execute().
                            if (Build.VERSION.SDK_INT >= 11){
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bmp);
                                return;
                            }
                            task.execute(bmp);
                        }
                    };
                    imageLoads.add(loadListener);
                }else{
                    // Fallback colour when the promotion has no background image for this
                    // orientation.
                    nox.Levicorpus.setBackgroundColor(Color.rgb(156, 154, 150));
                }

                // Icon
                {
                    // The icon is decoded as if it were 320 dpi and scaled to the device density.
                    // For example, a 100 px image on a 480 dpi screen becomes 150 px.
                    final BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
                    bmpOptions.inScaled = true;
                    bmpOptions.inDensity = 320;
                    bmpOptions.inTargetDensity = activity.getResources().getDisplayMetrics().densityDpi;
                    Tergeo_2.Lordeza_2 optionsBuilder = new Tergeo_2.Lordeza_2();
                    optionsBuilder.Incarcerous = true;
                    optionsBuilder.Incendio = true;
                    optionsBuilder.Silencio = bmpOptions;
                    final Tergeo_2 options = optionsBuilder.Lordeza();

                    // With no icon image the default icon is shown right away. A failed load falls
                    // back to the same default.
                    if (promotion.footerIcon == null){
                        nox.Oppugno.setImageBitmap(com.quaderia.sdk.internal.views.Incarcerous.Lordeza());
                    }else{
                        PromotionImage promoImage = promotion.footerIcon;
                        com.quaderia.sdk.dependencies.Lordeza.Orchideous.Oppugno iconSource;
                        if (promoImage.Silencio){
                            com.quaderia.sdk.dependencies.Lordeza.Orchideous.Oppugno.Lordeza_2 sourceBuilder = new com.quaderia.sdk.dependencies.Lordeza.Orchideous.Oppugno.Lordeza_2(promoImage.Lordeza,
                                    promoImage.Tergeo, promoImage.Flipendo);
                            sourceBuilder.Ennervate = true;
                            iconSource = sourceBuilder.Lordeza(promoImage.Incendio).Lordeza();
                        }else{
                            iconSource = new com.quaderia.sdk.dependencies.Lordeza.Orchideous.Oppugno.Lordeza_2(promoImage.Lordeza).Lordeza();
                        }
                        Prior_Incantato iconLoadListener = new com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Orchideous(iconSource, nox.Oppugno);
                        iconLoadListener.Orchideous = options;
                        iconLoadListener.Flipendo = new com.quaderia.sdk.dependencies.Lordeza.Orchideous.Prior_Incantato.Flipendo() {
                            @Override public void Lordeza(String imageUri, View view, com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Tergeo failReason){
                                // Fall back to the default icon
                                nox.Oppugno.setImageBitmap(com.quaderia.sdk.internal.views.Incarcerous.Lordeza());
                            }
                        };
                        imageLoads.add(iconLoadListener);
                    }

                    if (promotion.Lordeza != null){
                        PromotionImage videoImage = promotion.Lordeza;
                        com.quaderia.sdk.dependencies.Lordeza.Orchideous.Oppugno videoSource;
                        if (videoImage.Silencio){
                            com.quaderia.sdk.dependencies.Lordeza.Orchideous.Oppugno.Lordeza_2 sourceBuilder = new com.quaderia.sdk.dependencies.Lordeza.Orchideous.Oppugno.Lordeza_2(videoImage.Lordeza,
                                    videoImage.Tergeo, videoImage.Flipendo);
                            sourceBuilder.Ennervate = true;
                            videoSource = sourceBuilder.Lordeza(videoImage.Incendio).Lordeza();
                        }else{
                            videoSource = new com.quaderia.sdk.dependencies.Lordeza.Orchideous.Oppugno.Lordeza_2(videoImage.Lordeza).Lordeza();
                        }
                        // The size comes from a different helper than the other thumbnails.
                        int size = com.quaderia.sdk.internal.Prior_Incantato.Tergeo_2.Lordeza(activity);
                        final Prior_Incantato loadListener = new Incendio(videoSource, size, size,
                                                                          com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Oppugno.Lordeza);
                        loadListener.Orchideous = options;
                        loadListener.Flipendo = new com.quaderia.sdk.dependencies.Lordeza.Orchideous.Prior_Incantato.Flipendo() {
                            @Override public void Lordeza(String imageUri, View view, Bitmap bmp, Reducio damage){
                                super.Lordeza(imageUri, view, bmp, damage);
                                nox.Tergeo.Levicorpus.setImageBitmap(bmp);
                            }
                        };
                        imageLoads.add(loadListener);
                        // A second load of the same source is queued only when nox.Flipendo
                        // exists, for the image view of nox.Flipendo.
                        if (nox.Flipendo != null){
                            final Prior_Incantato loadListener2 = new Incendio(videoSource, size, size,
                                                                               com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Oppugno.Lordeza);
                            loadListener2.Orchideous = options;
                            loadListener2.Flipendo = new com.quaderia.sdk.dependencies.Lordeza.Orchideous.Prior_Incantato.Flipendo() {
                                @Override public void Lordeza(String imageUri, View view, Bitmap bmp, Reducio damage){
                                    super.Lordeza(imageUri, view, bmp, damage);
                                    nox.Flipendo.Levicorpus.setImageBitmap(bmp);
                                }
                            };
                            imageLoads.add(loadListener2);
                        }
                    }
                }

                // Adapter for appList
                {
                    // Placeholder thumbnail
                    final int size = com.quaderia.sdk.internal.views.Lordeza.Orchideous.Tergeo(activity);
                    // This is the number of items per page: a count from the measured width times
                    // a count from the measured height, for example 3 × 2 = 6. It needs layout to
                    // be done, which is why this block runs here.
                    int columns = com.quaderia.sdk.internal.views.Lordeza.Orchideous.Lordeza(activity, nox.Reducio.getMeasuredWidth()) * com.quaderia.sdk.internal.views.Lordeza.Orchideous.Orchideous(activity, nox.Reducio.getMeasuredHeight());
                    // One gray bitmap is shared by every tile's placeholder drawable, and each
                    // tile swaps in its own image when it loads.
                    Bitmap placdrawable = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    Paint areaHalo = new Paint();
                    areaHalo.setColor(Color.argb(255, 79, 79, 79));
                    areaHalo.setStyle(Paint.Style.FILL);
                    Canvas canvas = new Canvas(placdrawable);
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), areaHalo);

                    for (GridPromotion.GridApp app : (List<GridPromotion.GridApp>) promotion.products){
                        PromotionImage appImage = app.icon;
                        com.quaderia.sdk.internal.views.Ennervate ennervate = new com.quaderia.sdk.internal.views.Ennervate(activity.getResources(), placdrawable, size);

                        apps.add(new Orchideous(app.target.Orchideous, app.title, ennervate, appImage, app.target));
                    }

                    // Create adapter for appList
                    Breakpoint breakpoint = activity.getBreakpoint();
                    // The adapter exists only from this point on. Lordeza() checks it for null
                    // before registering the page listener.
                    adapter = new Flipendo(activity, breakpoint, apps, columns);
                    nox.Reducio.setAdapter(adapter);
                    // selectedPage is assigned near the end of the enclosing method, but that still
                    // happens before the first layout callback. The pager takes a page only once it
                    // has its adapter.
                    nox.Reducio.setCurrentItem(selectedPage);
                    // Set indicator
                    nox.Silencio.setViewPager(nox.Reducio);

                    // Save first packages to tracking
                    if (!restoring){
                        trackedIds.add(promotion.target.Levicorpus);
                        // min() keeps the index inside the list when there are fewer apps than
                        // items per page. For example, 6 columns and 4 apps records 4 ids.
                        for (int i = 0; i < Math.min(columns, promotion.products.size()); i++){
                            trackedIds.add(((GridPromotion.GridApp) promotion.products.get(i)).target.Levicorpus);
                        }
                    }
                }

                // App icons
                {
                    int size = com.quaderia.sdk.internal.views.Lordeza.Orchideous.Tergeo(activity);
                    Tergeo_2.Lordeza_2 optionsBuilder = new Tergeo_2.Lordeza_2();
                    optionsBuilder.Incarcerous = true;
                    optionsBuilder.Incendio = true;
                    Tergeo_2 options = optionsBuilder.Lordeza();
                    // This runs after the apps list has been filled by the previous block. Each
                    // load hands its bitmap to that app's placeholder drawable.
                    for (final Orchideous app : (List<Orchideous>) apps){
                        PromotionImage appImage = app.Tergeo;
                        com.quaderia.sdk.dependencies.Lordeza.Orchideous.Oppugno appSource;
                        if (appImage.Silencio){
                            com.quaderia.sdk.dependencies.Lordeza.Orchideous.Oppugno.Lordeza_2 sourceBuilder = new com.quaderia.sdk.dependencies.Lordeza.Orchideous.Oppugno.Lordeza_2(appImage.Lordeza,
                                    appImage.Tergeo, appImage.Flipendo).Lordeza(appImage.Incendio);
                            sourceBuilder.Ennervate = true;
                            appSource = sourceBuilder.Lordeza();
                        }else{
                            appSource = new com.quaderia.sdk.dependencies.Lordeza.Orchideous.Oppugno.Lordeza_2(appImage.Lordeza).Lordeza();
                        }
                        Prior_Incantato loadListener = new Incendio(appSource, size, size,
                                                                    com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Oppugno.Lordeza);
                        loadListener.Orchideous = options;
                        loadListener.Flipendo = new com.quaderia.sdk.dependencies.Lordeza.Orchideous.Prior_Incantato.Flipendo() {
                            @Override public void Lordeza(String imageUri, View view, Bitmap loadedImage, Reducio damage){
                                super.Lordeza(imageUri, view, loadedImage, damage);
                                app.Orchideous.Lordeza(loadedImage);
                            }
                        };
                        imageLoads.add(loadListener);
                    }
                    // All collected loads are submitted together, only after every listener has
                    // been attached.
                    Silencio.Lordeza().Lordeza(imageLoads);
                }

                // A restore skips the entry slide in onPreDraw. When animated, the promo item is
                // moved straight to its final position using a zero duration.
                if (restoring && animated){
                    createPromoAnimation(nox.Tergeo, true, 0).Lordeza();
                }
            }
        });

        nox.Lordeza.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override public boolean onPreDraw(){
                // The listener removes itself first, so the entry animation runs only on the first
                // draw.
                nox.Lordeza.getViewTreeObserver().removeOnPreDrawListener(this);

                if (!restoring){
                    // The start offset is in px. For example, topOffset 50 at density 2 gives 100,
                    // plus the sheet's top when Scruge.Lordeza is true.
                    float initY = animated ? topOffset * density : 0;
                    if (Scruge.Lordeza((Context) activity)){
                        initY += nox.Orchideous.getTop();
                    }
                    // From the top, the view starts one full height above. Otherwise it starts
                    // below, at height minus initY: a height of 1000 with initY 100 starts at 900.
                    // Both cases end at 0.
                    final float endY = fromTop ? -nox.Lordeza.getHeight() : nox.Lordeza.getHeight() - initY;
                    com.quaderia.sdk.dependencies.Orchideous.Lordeza.Oppugno animation;
                    if (fromTop){
                        if (nox.Flipendo != null){
                            nox.Flipendo.Lordeza.setVisibility(View.VISIBLE);
                        }
                        // The hardware layer is kept only while the animation runs, and is reset
                        // to NONE when it ends.
                        Erecto.Lordeza(nox.Orchideous, View.LAYER_TYPE_HARDWARE, null);
                        animation = com.quaderia.sdk.dependencies.Orchideous.Lordeza.Oppugno.Lordeza(nox.Orchideous, "translationY", new float[] { endY, 0 });
                        animation.Lordeza(new com.quaderia.sdk.dependencies.Orchideous.Lordeza.Orchideous() {
                            @Override public void Orchideous(com.quaderia.sdk.dependencies.Orchideous.Lordeza.Lordeza_2 animator){
                                super.Orchideous(animator);
                                com.quaderia.sdk.internal.Incendio.Lordeza()
                                    .Tergeo(new com.quaderia.sdk.internal.Orchideous.Flipendo.Conjunctivitis(activity.getBreakpoint().Orchideous));
                                Erecto.Lordeza(nox.Orchideous, View.LAYER_TYPE_NONE, null);
                            }
                        });
                    }else{
                        Erecto.Lordeza(nox.Lordeza, View.LAYER_TYPE_HARDWARE, null);
                        animation = com.quaderia.sdk.dependencies.Orchideous.Lordeza.Oppugno.Lordeza(nox.Lordeza, "translationY", new float[] { endY, 0 });
                        animation.Lordeza(new com.quaderia.sdk.dependencies.Orchideous.Lordeza.Orchideous() {
                            @Override public void Orchideous(com.quaderia.sdk.dependencies.Orchideous.Lordeza.Lordeza_2 animator){
                                super.Orchideous(animator);
                                com.quaderia.sdk.internal.Incendio.Lordeza()
                                    .Tergeo(new com.quaderia.sdk.internal.Orchideous.Flipendo.Conjunctivitis(activity.getBreakpoint().Orchideous));
                                Erecto.Lordeza(nox.Lordeza, View.LAYER_TYPE_NONE, null);
                            }
                        });
                    }

                    animation.Lordeza(new Glisseo.Orchideous() {
                        @Override public void Lordeza(Glisseo animator){
                            if (Scruge.Lordeza((Context) activity)){
                                float fraction = animator.Flipendo;
                                // This is endY × (1 − fraction). For example, endY 900 at fraction
                                // 0.5 gives 450.
                                float currentY = endY - endY * fraction;
                                int sheetHeight = nox.Orchideous.getHeight();
                                // Once the sheet's visible bottom passes the menu, the controller
                                // is notified and the menu is hidden. Hiding it stops this branch
                                // from firing again.
                                if (fromTop && nox.Flipendo.Lordeza.getVisibility() == View.VISIBLE){
                                    int menuPos = nox.Flipendo.Lordeza.getBottom();
                                    int panelOffset = nox.Tergeo.Lordeza.getBottom();
                                    sheetHeight -= panelOffset;

                                    if (currentY + sheetHeight > menuPos){
                                        Incarcerous.this.controller.Lordeza(promotionId, 0);
                                        nox.Flipendo.Lordeza.setVisibility(View.INVISIBLE);
                                    }
                                }
                                // This branch has no once-only guard. It calls the controller on
                                // every update while currentY is below half the sheet height.
                                if (!fromTop && currentY < sheetHeight / 2.0f){
                                    Incarcerous.this.controller.Lordeza(promotionId, 0);
                                }
                            }
                        }
                    });
                    // 300 ms matches the background fade and the promo slide, so they finish
                    // together.
                    animation.Orchideous(300L);
                    animation.Lordeza(new DecelerateInterpolator());
                    animateBackground(true);

                    if (animated){
                        com.quaderia.sdk.dependencies.Orchideous.Lordeza.Tergeo slideAnimSet = new com.quaderia.sdk.dependencies.Orchideous.Lordeza.Tergeo();
                        com.quaderia.sdk.dependencies.Orchideous.Lordeza.Lordeza_2 slideAnim = createPromoAnimation(nox.Tergeo, true, 300);

                        slideAnimSet.Lordeza(animation, slideAnim);
                        slideAnimSet.Orchideous(300L);
                        slideAnimSet.Lordeza(new DecelerateInterpolator());
                        slideAnimSet.Lordeza();
                    }else{
                        animation.Lordeza();
                    }
                }

                return true;
            }
        });

        // Both click listeners, including the one on nox.Tergeo.Flipendo, are attached only when
        // nox.Erecto exists.
        if (nox.Erecto != null){
            nox.Erecto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.resolveAppClick(promotion.target);
                }
            });
            nox.Tergeo.Flipendo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing goes through Flipendo(), which ignores repeat calls.
                    Flipendo();
                }
            });
        }
        nox.Pack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // If no activity handles this URI, startActivity throws ActivityNotFoundException.
                // It is not caught here.
                i.setData(Uri.parse(promotion.footerLink));
                activity.startActivity(i);
            }
        });

        // The handler is created before any of the callbacks above can run, and finishAfter
        // depends on it.
        handler = new Handler(activity.getMainLooper());

        // This is black at alpha 0x77 (119 of 255), the same value the background animation fades
        // in to.
        activity.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#77000000"));
        // The key must match the one written in Lordeza(Bundle). A missing key reads as 0.
        selectedPage = bundle == null ? 0 : bundle.getInt("selectedPage");

        if (nox.Flipendo != null){
            // The menu starts hidden. A from-top entry shows it again before sliding.
            nox.Flipendo.Lordeza.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Remembers the page for restore and records the app ids on each page viewed. The Set ignores
     * ids seen before.
     */
    final void registerPageChangeListener(){
        nox.Silencio.setOnPageChangeListener(new ViewPager.Incendio() {
            @Override public void Lordeza(int position){
                selectedPage = position;
                // This reads adapter, so it must only be called after the adapter has been
                // created.
                List<Orchideous> pageApps = (List<Orchideous>) ((com.quaderia.sdk.internal.views.Lordeza.Tergeo) adapter.Orchideous.get(position)).getApplications();
                for (Orchideous app : pageApps){
                    trackedIds.add(app.Flipendo.Levicorpus);
                }
            }
        });
    }

    @Override public void Lordeza(){
        // The adapter is created on the first layout pass
        if (adapter == null){
            nox.Lordeza.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override public void onGlobalLayout(){
                    Scruge.Lordeza(nox.Lordeza, this);
                    registerPageChangeListener();
                }
            });
        }else{
            registerPageChangeListener();
        }
    }

    @Override public void Orchideous(){
        // Ids are sent only when some were recorded. The set is replaced either way, so each id is
        // sent at most once per flush.
        if (trackedIds.size() != 0){
            com.quaderia.sdk.internal.Pack.Lordeza();
            com.quaderia.sdk.internal.Pack.Levicorpus().Lordeza(activity.getBreakpoint(), startTime, trackedIds);
        }
        // A new set is assigned rather than cleared, so the set passed to the tracker is not
        // changed afterwards.
        trackedIds = new HashSet();
    }

    @Override public void Tergeo(){
        // Record the current time for this promotion unless the state is being saved
        if (!saving){
            long saveExpiration = System.currentTimeMillis();
            com.quaderia.sdk.internal.Pack.Lordeza();
            com.quaderia.sdk.internal.Pack.Incarcerous().Tergeo.put(promotionId, saveExpiration);
        }
    }

    @Override public void Levicorpus(){
        Flipendo();
    }

    /**
     * The closing flag makes repeat calls no-ops, and it is never reset. The method returns false
     * on every path.
     */
    @Override public boolean Flipendo(){
        if (closing){
            return false;
        }
        closing = true;
        com.quaderia.sdk.internal.Incendio.Lordeza().Tergeo(new com.quaderia.sdk.internal.Orchideous.Flipendo.Flipendo_2(activity.getBreakpoint().Orchideous));

        final float startY = 0;
        // The end position mirrors the entry start: minus the full height from the top, otherwise
        // height minus the top offset.
        float endY = animated ? topOffset * density : 0;
        if (Scruge.Lordeza((Context) activity)){
            endY += nox.Orchideous.getTop();
        }
        endY = fromTop ? -nox.Lordeza.getHeight() : nox.Lordeza.getHeight() - endY;

        com.quaderia.sdk.dependencies.Orchideous.Lordeza.Oppugno moveAnim;
        final float finalEndY = endY;
        if (fromTop){
            // When Scruge.Lordeza is false, the controller is notified at once. Otherwise it is
            // notified during the animation, once the threshold is crossed.
            if (!Scruge.Lordeza((Context) activity)){
                controller.Lordeza(promotionId, 0, false);
            }

            Erecto.Lordeza(nox.Orchideous, View.LAYER_TYPE_HARDWARE, null);
            moveAnim = com.quaderia.sdk.dependencies.Orchideous.Lordeza.Oppugno.Lordeza(nox.Orchideous, "translationY", new float[] { startY, endY });
            moveAnim.Lordeza(new Glisseo.Orchideous() {
                @Override public void Lordeza(Glisseo animation){
                    if (Scruge.Lordeza((Context) activity)){
                        float currentY = finalEndY - finalEndY * animation.Flipendo;
                        // The threshold is three times the menu bottom, negated. For example, a
                        // bottom of 100 gives −300.
                        int treshold = -3 * nox.Flipendo.Lordeza.getBottom();
                        // Requiring the menu to be INVISIBLE makes this fire once, because it is
                        // made VISIBLE right after.
                        if (currentY + nox.Orchideous.getHeight() >= treshold && nox.Flipendo.Lordeza.getVisibility() == View.INVISIBLE){
                            controller.Lordeza(promotionId, 0, false);
                            nox.Flipendo.Lordeza.setVisibility(View.VISIBLE);
                        }

                    }
                }
            });
            finishAfter(nox.Orchideous, moveAnim);
        }else{
            Erecto.Lordeza(nox.Lordeza, View.LAYER_TYPE_HARDWARE, null);
            moveAnim = com.quaderia.sdk.dependencies.Orchideous.Lordeza.Oppugno.Lordeza(nox.Lordeza, "translationY", new float[] { startY, endY });
            moveAnim.Lordeza(new Glisseo.Orchideous() {
                @Override public void Lordeza(Glisseo animation){
                    float currentY = finalEndY - finalEndY * animation.Flipendo;
                    float treshold = nox.Orchideous.getHeight() / 2.0f;
                    // This has no once-only guard, so the controller is called on each update
                    // below the threshold.
                    if (currentY < treshold){
                        controller.Lordeza(promotionId, 0, false);
                    }
                }
            });
            finishAfter(nox.Lordeza, moveAnim);
        }
        moveAnim.Orchideous(300L);
        moveAnim.Lordeza(new DecelerateInterpolator());
        animateBackground(false);

        if (animated){
            com.quaderia.sdk.dependencies.Orchideous.Lordeza.Tergeo slideAnimSet = new com.quaderia.sdk.dependencies.Orchideous.Lordeza.Tergeo();
            com.quaderia.sdk.dependencies.Orchideous.Lordeza.Lordeza_2 fab = createPromoAnimation(nox.Tergeo, false, 300);
            slideAnimSet.Lordeza(fab, moveAnim);
            slideAnimSet.Orchideous(300L);
            slideAnimSet.Lordeza(new DecelerateInterpolator());
            slideAnimSet.Lordeza();
        }else{
            moveAnim.Lordeza();
        }

        // Always false, including the first call that starts the close animation.
        return false;
    }

    private void finishAfter(final View sheet, com.quaderia.sdk.dependencies.Orchideous.Lordeza.Oppugno moveAnim){
        moveAnim.Lordeza(new com.quaderia.sdk.dependencies.Orchideous.Lordeza.Orchideous() {
            @Override public void Orchideous(com.quaderia.sdk.dependencies.Orchideous.Lordeza.Lordeza_2 animation){
                super.Orchideous(animation);
                Erecto.Lordeza(sheet, View.LAYER_TYPE_NONE, null);
                // finish() is delayed 100 ms after the slide ends. overridePendingTransition(0, 0)
                // right after finish() suppresses the system exit animation.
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
     * Setting saving here stops Tergeo() from recording a time for this save. Lordeza(Bundle,
     * long) clears it again.
     */
    @Override public void Lordeza(Bundle out){
        saving = true;
        out.putInt("selectedPage", nox.Reducio.getCurrentItem());
    }

    /**
     * Fades the window background between transparent and 0x77 black: in when true, out when
     * false.
     */
    final void animateBackground(boolean in){
        Integer colorFrom = activity.getResources().getColor(android.R.color.transparent);
        Integer colorTo = Color.parseColor("#77000000");
        if (in){
            // On the way in, the decor view gets a hardware layer. On the way out, the window is
            // flagged hardware accelerated instead. The layer is reset to NONE when the fade ends.
            Erecto.Lordeza(activity.getWindow().getDecorView(), View.LAYER_TYPE_HARDWARE, null);
        }else{
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        // The colours are boxed Integers because the animator takes Object values, which the
        // update listener casts back.
        Glisseo colorAnimation = in ? Glisseo.Lordeza(new Levicorpus(), new Object[] { colorFrom, colorTo })
            : Glisseo.Lordeza(new Levicorpus(), new Object[] { colorTo, colorFrom });
        colorAnimation.Lordeza(new Glisseo.Orchideous() {
            @Override public void Lordeza(Glisseo animator){
                activity.getWindow().getDecorView().setBackgroundColor((Integer) animator.Prior_Incantato());
            }
        });
        colorAnimation.Lordeza(new com.quaderia.sdk.dependencies.Orchideous.Lordeza.Orchideous() {
            @Override public void Orchideous(com.quaderia.sdk.dependencies.Orchideous.Lordeza.Lordeza_2 animation){
                super.Orchideous(animation);
                Erecto.Lordeza(activity.getWindow().getDecorView(), View.LAYER_TYPE_NONE, null);
            }
        });
        colorAnimation.Tergeo(300L);
        colorAnimation.Lordeza(new DecelerateInterpolator());
        colorAnimation.Lordeza();
    }

    /**
     * Builds, but does not start, the promo item's slide: its top margin and its title
     * translation, each over tiempo ms. With in true it moves from 0 to the offset; otherwise it
     * returns to 0.
     */
    final com.quaderia.sdk.dependencies.Orchideous.Lordeza.Tergeo createPromoAnimation(final com.quaderia.sdk.internal.Prior_Incantato.Tergeo_2.Lordeza_2 item, final boolean in, final int tiempo){
        com.quaderia.sdk.dependencies.Orchideous.Lordeza.Tergeo slideAnimSet = new com.quaderia.sdk.dependencies.Orchideous.Lordeza.Tergeo();

        // The offset is (topOffset − 35) dp converted to px and truncated. For example, 60 at
        // density 2 gives 50, and 25 at density 1.5 gives 37.5, truncated to 37. It is negative
        // when topOffset is below 35.
        int initY = (int) ((topOffset - 35) * density);
        Glisseo slideHeight = in ? Glisseo.Orchideous(new int[] { 0, initY }) : Glisseo.Orchideous(new int[] { initY, 0 });
        slideHeight.Tergeo(tiempo);
        slideHeight.Lordeza(new DecelerateInterpolator());
        slideHeight.Lordeza(new Glisseo.Orchideous() {
            @Override public void Lordeza(Glisseo animation){
                Integer margen = (Integer) animation.Prior_Incantato();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) item.Orchideous.getLayoutParams();
                // The margin is half the animated value, with its sign set by Scruge.Lordeza.
                // Integer division truncates, so 75 gives 37 or −37.
                layoutParams.setMargins(0, Scruge.Lordeza((Context) activity) ? -margen / 2 : margen / 2, 0, 0);
                item.Orchideous.setLayoutParams(layoutParams);
            }
        });

        // Recomputed from the same inputs, so it equals the value above.
        initY = (int) ((topOffset - 35) * density);
        Erecto.Lordeza(item.Lordeza, View.LAYER_TYPE_HARDWARE, null);
        // Its direction flips with Scruge.Lordeza, the same way the margin sign does.
        com.quaderia.sdk.dependencies.Orchideous.Lordeza.Oppugno slideTitle = Scruge.Lordeza((Context) activity)
                    ? in ? com.quaderia.sdk.dependencies.Orchideous.Lordeza.Oppugno.Lordeza(item.Lordeza, "translationY", new float[] { 0, initY })
                          : com.quaderia.sdk.dependencies.Orchideous.Lordeza.Oppugno.Lordeza(item.Lordeza, "translationY", new float[] { initY, 0 })
                    : in
                          ? com.quaderia.sdk.dependencies.Orchideous.Lordeza.Oppugno.Lordeza(item.Lordeza, "translationY", new float[] { 0, -initY })
                          : com.quaderia.sdk.dependencies.Orchideous.Lordeza.Oppugno.Lordeza(item.Lordeza, "translationY", new float[] { -initY, 0 });
        slideTitle.Orchideous(tiempo);
        slideTitle.Lordeza(new DecelerateInterpolator());
        slideTitle.Lordeza(new com.quaderia.sdk.dependencies.Orchideous.Lordeza.Orchideous() {
            @Override public void Orchideous(com.quaderia.sdk.dependencies.Orchideous.Lordeza.Lordeza_2 animation){
                super.Orchideous(animation);
                Erecto.Lordeza(item.Lordeza, View.LAYER_TYPE_NONE, null);
            }
        });

        slideAnimSet.Lordeza(slideHeight, slideTitle);

        return slideAnimSet;
    }

    @Override
    public final void Lordeza(Target target, int packageIndex) {
        com.quaderia.sdk.internal.Pack.Lordeza();
        // Reports a target click with the screen start time and the position of the package within
        // the grid.
        com.quaderia.sdk.internal.Pack.Levicorpus().Lordeza(activity.getBreakpoint(), startTime, Scruge.Orchideous(activity, target), target.Levicorpus, packageIndex);

    }
}
