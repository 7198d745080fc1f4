/*
 * Shows one full-screen promotion read as a Breakpoint from the launch intent. It builds the view
 * tree in code for one of four promotion kinds: grid, interstitial, recommended apps or media. The
 * result goes to a matching PromotionController, which then receives the lifecycle, back, app-open
 * and dismiss callbacks. onCreate applies any forced orientation, registers on the event bus,
 * builds the views, settles presentedTime from saved state or the intent, and starts an
 * auto-dismiss countdown measured from that time. Video start and finish events stop and restart
 * the countdown, so a media promotion with a downloaded video is timed from the finish event
 * instead. App clicks pass through resolveAppClick, which either shows a parental-gate dialog or
 * calls openApp.
 */
package com.quaderia.sdk.promotion;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.quaderia.sdk.PromotionDockAnimation;
import com.quaderia.sdk.Xplode;
import com.quaderia.sdk.dependencies.nineoldandroids.view.ViewHelper;
import com.quaderia.sdk.dependencies.squareup.otto.Subscribe;
import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.XplodeCore;
import com.quaderia.sdk.internal.analytics.Analytics;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.promo.MediaCache;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.GridPromotion;
import com.quaderia.sdk.internal.promo.model.InterstitialPromotion;
import com.quaderia.sdk.internal.promo.model.MediaPromotion;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.promo.model.properties.Target;
import com.quaderia.sdk.internal.ui.PromotionController;
import com.quaderia.sdk.internal.ui.PromotionViews;
import com.quaderia.sdk.internal.ui.dock.PromotionDock;
import com.quaderia.sdk.internal.ui.grid.GridPresenter;
import com.quaderia.sdk.internal.ui.grid.GridViews;
import com.quaderia.sdk.internal.ui.grid.PromotionViewBuilder;
import com.quaderia.sdk.internal.ui.interstitial.InterstitialButtonFactory;
import com.quaderia.sdk.internal.ui.interstitial.InterstitialController;
import com.quaderia.sdk.internal.ui.interstitial.InterstitialViews;
import com.quaderia.sdk.internal.ui.media.MediaHolder;
import com.quaderia.sdk.internal.ui.media.MediaPromotionController;
import com.quaderia.sdk.internal.ui.media.MediaViews;
import com.quaderia.sdk.internal.ui.parentalgate.NumberPuzzleDialog;
import com.quaderia.sdk.internal.ui.parentalgate.PromotionDialogFragment;
import com.quaderia.sdk.internal.ui.recommended_apps.RecommendedAppsPresenter;
import com.quaderia.sdk.internal.ui.recommended_apps.RecommendedAppsViewBuilder;
import com.quaderia.sdk.internal.ui.recommended_apps.RecommendedAppsViews;
import com.quaderia.sdk.internal.utils.UiUtils;
import com.quaderia.sdk.internal.views.CirclePageIndicator;
import com.quaderia.sdk.internal.views.PowerIconDrawable;
import com.quaderia.sdk.internal.views.RatingView;
import com.quaderia.sdk.internal.views.TintedProgressBar;
import com.quaderia.sdk.internal.views.XplodeViewPager;
import com.quaderia.sdk.internal.views.recommended_apps.RecommendedAppsViewPager;

import java.util.Locale;

/**
 * Hosts a single promotion per instance. Every screen-specific behavior after onCreate is
 * delegated to lifecycleHandler, which is assigned in each of the four promotion branches; any
 * other promotion type throws before it is read.
 */
public class PromotionActivity extends Activity {

  /**
   * Wall-clock time in milliseconds when the promotion counts as shown. The auto-dismiss countdown
   * subtracts it from the current time, and it is saved and restored across recreation.
   */
  protected long presentedTime;

  /**
   * Intent extra keys read in onCreate. The calling-activity string is used to look up and hide
   * that activity's dock, and the present-time extra seeds presentedTime on first creation.
   */
  public static final String PARAM_CALLING_ACTIVITY = "c_activity";
  public static final String PARAM_HAS_PROMOTION_DOCK = "has_p";
  public static final String PARAM_PROMOTION_DOCK_TOP = "p_top";
  public static final String PARAM_PROMOTION_DOCK_PRESENT_TIME = "p_present";

  /**
   * Key of the Parcelable Breakpoint extra; onCreate reads it with no fallback.
   */
  public static final String PARAM_BREAKPOINT = "p";

  /**
   * Keys in the saved-state Bundle, written in onSaveInstanceState and read back in onCreate.
   */
  private static final String STATE_PRESENTED = "presented";
  private static final String HAS_VIDEO = "has_video";
  private static final String APP_OPENED = "opened";

  private Breakpoint breakpoint;
  /**
   * Set exactly once in onCreate to the controller for the promotion's kind; every later
   * lifecycle, back, dismiss and save callback forwards to it.
   */
  private PromotionController lifecycleHandler;
  /**
   * Null until startAutoDismissTimer finds time remaining; cancelAutoDismissTimer and onDestroy
   * check for null before cancelling.
   */
  private CountDownTimer dismissTimer;
  /**
   * Whether a media promotion plays a video, decided once on first creation and then restored from
   * state; it is never set for the other promotion kinds.
   */
  private boolean hasVideo;
  /**
   * Set by openApp; while true, the countdown's onFinish skips the dismiss call. It is saved so it
   * survives recreation.
   */
  private boolean appOpened;

  /**
   * Builds the whole screen in one pass. The steps are: orientation, bus registration, intent
   * extras, dock height, one layout branch per promotion class, presentedTime, an optional timer
   * and dock hide, and finally lifecycleHandler.onCreate. Each layout branch creates a holder of
   * views, assigns lifecycleHandler and calls setContentView with holder.root.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // A value of 0 leaves orientation free. Value 2 requests landscape, and any other non-zero
    // value requests portrait; for example, 1 gives portrait. The request is made before
    // super.onCreate and before any view is created.
    int forcedOrientation = XplodeCore.getInstance().promotionOrientation;
    if (forcedOrientation != 0) {
      setRequestedOrientation(forcedOrientation == 2 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    super.onCreate(savedInstanceState);

    // Registration lets the @Subscribe methods at the end of the class receive video and dismiss
    // events posted on this bus.
    EventBus.getInstance().register(this);

    // Orientation as currently configured, passed into the grid, interstitial and media builders
    // to pick between landscape and portrait arrangements.
    int orientation = getResources().getConfiguration().orientation;

    assert getIntent().getExtras() != null;
    // Both dock flags default to false when the extra is absent. callingActivity is null when it
    // was not supplied.
    boolean withDock = getIntent().getBooleanExtra(PARAM_HAS_PROMOTION_DOCK, false);
    boolean pdIsTop = getIntent().getBooleanExtra(PARAM_PROMOTION_DOCK_TOP, false);
    String callingActivity = getIntent().getStringExtra(PARAM_CALLING_ACTIVITY);
    // breakpoint.promotion picks the layout branch below. breakpoint.settings holds the dismiss
    // duration and the gate flag.
    breakpoint = getIntent().getExtras().getParcelable(PARAM_BREAKPOINT);
    assert breakpoint != null;

    Promotion promotion = breakpoint.promotion;

    // Stays 0 unless a dock is requested and a dock is found for the calling activity.
    int dockHeightDp = 0;
    if (withDock) {
      XplodeCore.getInstance();
      // The dock is looked up by the calling activity's string. Its dimension is turned into a
      // height in dp, which is passed to the grid and recommended-apps builders and presenters.
      PromotionDock callerDock = XplodeCore.getDockManager().getDock(callingActivity);
      if (callerDock != null) {
        dockHeightDp = PromotionViews.getHeightDp(callerDock.dimension);
      }
    }

    // Grid layout: a full-screen FrameLayout holds a RelativeLayout sheet with a top bar, a pager
    // and an item view. On tablets the sheet becomes a fixed, centered box, and an optional dock
    // bar sits above it.
    if (promotion instanceof GridPromotion) {
      PromotionViewBuilder builder = new PromotionViewBuilder(this, withDock, pdIsTop, dockHeightDp);
      builder.promotion = (GridPromotion) promotion;
      builder.orientation = orientation;
      if (builder.promotion == null) {
        throw new IllegalArgumentException("You must call with(promotion) before building the interface.");
      }

      // GridViews collects the created views so GridPresenter can fill and animate them later.
      GridViews holder = new GridViews();

      FrameLayout rootView = new FrameLayout(builder.context);
      rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      holder.root = rootView;

      RelativeLayout mainContainer = new RelativeLayout(builder.context);
      mainContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      holder.sheet = mainContainer;

      // When builder.useTopOffset is false, the row count falls back to 35.
      int desiredGridRows = builder.useTopOffset ? builder.topOffset : 35;

      // The main top bar takes the promotion's top-bar text and colors and the row count chosen
      // above. builder.dockAtTop is passed through as the last argument.
      PromotionViews.Holder mainFrame = PromotionViews.build(builder.context,
                                                      builder.promotion.topBarText,
                                                      builder.promotion.topBarColor,
                                                      builder.promotion.topBarBackgroundColor,
                                                      desiredGridRows,
                                                      builder.dockAtTop);
      // On tablets the top bar is placed inside mainContainer, with a background whose first four
      // values are 12 and last four are 0. The dock frame below uses the reverse pattern.
      if (UiUtils.isTablet(builder.context)) {
        GradientDrawable bg = UiUtils.roundedDrawable(builder.promotion.topBarBackgroundColor, new float[]{12, 12, 12, 12, 0, 0, 0, 0});
        UiUtils.setBackground(mainFrame.root, bg);
        mainContainer.addView(mainFrame.root);
      }
      // holder.topBar is set on both phone and tablet. Only its parent differs, as resolved
      // further down.
      holder.topBar = mainFrame;

      // add dock if needed
      if (builder.dockAtTop && UiUtils.isTablet(builder.context)) {
        // Built only for tablets with the dock at top, using builder.topOffset rather than
        // desiredGridRows, with true as the final flag.
        PromotionViews.Holder dockFrame = PromotionViews.build(builder.context,
                builder.promotion.topBarText,
                builder.promotion.topBarColor,
                builder.promotion.topBarBackgroundColor,
                builder.topOffset,
                true);
        GradientDrawable dockBg = UiUtils.roundedDrawable(builder.promotion.topBarBackgroundColor, new float[]{0, 0, 0, 0, 12, 12, 12, 12});
        UiUtils.setBackground(dockFrame.root, dockBg);
        holder.dockBar = dockFrame;
      }

      // Child order in a RelativeLayout sets drawing order: later children draw on top. On a
      // non-tablet in any orientation other than portrait (undefined included), the pager is added
      // first and the item view over it. Otherwise the item view is added first and the pager over
      // it.
      if (!UiUtils.isTablet(builder.context) && builder.orientation != Configuration.ORIENTATION_PORTRAIT) {
        mainContainer.addView(builder.createPagerView(holder));
        mainContainer.addView(builder.createItemView(holder, builder.promotion.productTitle.text,
            builder.promotion.productTitle.color,
            builder.promotion.rating,
            builder.promotion.actionButton.text,
            builder.promotion.actionButton.color,
            builder.promotion.actionButton.backgroundColor));
      } else {
        mainContainer.addView(builder.createItemView(holder, builder.promotion.productTitle.text,
                                                        builder.promotion.productTitle.color,
                                                        builder.promotion.rating,
                                                        builder.promotion.actionButton.text,
                                                        builder.promotion.actionButton.color,
                                                        builder.promotion.actionButton.backgroundColor));
        mainContainer.addView(builder.createPagerView(holder));
      }


      // Tablet sizing replaces the match-parent params set at creation: a 575 by 500 box scaled by
      // builder.density and centered in rootView.
      if (UiUtils.isTablet(builder.context)) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(UiUtils.scale(575, builder.density), UiUtils.scale(500, builder.density));
        layoutParams.gravity = Gravity.CENTER;
        mainContainer.setLayoutParams(layoutParams);

        if (builder.dockAtTop) {
          // The dock bar gets the same scaled width as the sheet and builder.topOffset as its
          // height. With only CENTER_HORIZONTAL given, it sits at the top of rootView.
          FrameLayout.LayoutParams dockParams = new FrameLayout.LayoutParams(UiUtils.scale(575, builder.density), UiUtils.scale(builder.topOffset, builder.density), Gravity.CENTER_HORIZONTAL);
          holder.dockBar.root.setLayoutParams(dockParams);
        }
      }


      // mainFrame must get exactly one parent: mainContainer when UiUtils.isTablet is true,
      // otherwise rootView. Adding it in both places throws IllegalStateException because a view
      // can have only one parent.
      rootView.addView(mainContainer);
      if (!UiUtils.isTablet(builder.context)) {
        rootView.addView(mainFrame.root);
      }
      // The dock frame exists only under the same condition, so holder.dockBar is null otherwise
      // and must not be read.
      if (builder.dockAtTop  && UiUtils.isTablet(builder.context)) {
        rootView.addView(holder.dockBar.root);
      }

      // GridPresenter gets the same dock flags, calling activity and dock height that shaped the
      // layout, so its later behavior matches what was built.
      lifecycleHandler = new GridPresenter(this, holder, (GridPromotion)promotion, withDock, pdIsTop, callingActivity, dockHeightDp);
      setContentView(holder.root);

    } else if (promotion instanceof InterstitialPromotion) {
      // Interstitial layout: a pager fills the container, with a 90-unit header strip on top, a
      // page indicator at the bottom, a call-to-action button, a small footer label and a close
      // control that starts invisible.
      InterstitialButtonFactory builder = new InterstitialButtonFactory(this);
      builder.promotion = (InterstitialPromotion) promotion;
      builder.orientation = orientation;
      if (builder.promotion == null) {
        throw new IllegalArgumentException("You must call with(promotion) before building the interface.");
      }

      InterstitialViews holder = new InterstitialViews();

      // Its layout params are chosen in the tablet check below, because the parent type and size
      // differ between the two cases.
      RelativeLayout mainContainer = new RelativeLayout(builder.context);

      // With UiUtils.isTablet true, the content is a fixed-size box centered in a full-screen
      // frame. Otherwise the container itself fills the screen. holder.root is whichever one
      // becomes the content view.
      if (UiUtils.isTablet(builder.context)) {
        FrameLayout rootContainer = new FrameLayout(builder.context);
        rootContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(UiUtils.scale(575, builder.density), UiUtils.scale(500, builder.density));
        containerParams.gravity = Gravity.CENTER;
        mainContainer.setLayoutParams(containerParams);
        rootContainer.addView(mainContainer);
        holder.root = rootContainer;
      } else {
        mainContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        holder.root = mainContainer;
      }

      // Viewpager
      XplodeViewPager viewPager = new XplodeViewPager(builder.context);
      // Added first, so every later child of mainContainer draws over the pager.
      viewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      viewPager.setOffscreenPageLimit(2);
      mainContainer.addView(viewPager);
      holder.pager = viewPager;

      //Promo zone
      FrameLayout promoContainer = new FrameLayout(builder.context);
      // This top strip has the same 90-unit height as the header built below. It holds a white
      // background with alpha 210 of 255, so pager content shows faintly behind the header.
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.scale(90, builder.density));
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      promoContainer.setLayoutParams(layoutParams);
      mainContainer.addView(promoContainer);

      View bg = new View(builder.context);
      bg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      bg.setBackgroundColor(Color.argb(210, 255, 255, 255));
      promoContainer.addView(bg);
      // pagerFrame refers to the translucent background view, not the pager itself.
      holder.pagerFrame = bg;

      // Close button
      TextView closeButton = new TextView(builder.context);
      // Id 100 is the anchor for the landscape button's LEFT_OF rule below, so it must be set
      // before that rule reads getId. The view is stored as countdownText and starts INVISIBLE.
      closeButton.setId(100);
      int small = UiUtils.scale(35, builder.density);
      RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, small);
      closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      closeButton.setMinWidth(small);
      closeButton.setLayoutParams(closeButtonParams);
      closeButton.setTextColor(Color.argb(60, 0, 0, 0));
      closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
      closeButton.setGravity(Gravity.CENTER);
      closeButton.setIncludeFontPadding(false);
      closeButton.setTypeface(null, Typeface.BOLD);
      closeButton.setText("\u00D7");
      closeButton.setVisibility(View.INVISIBLE);
      holder.countdownText = closeButton;

      //Header
      RelativeLayout adHeader = new RelativeLayout(builder.context);
      // Ids 700 to 703 let the header's children refer to each other in RelativeLayout rules. Each
      // id is set before any rule reads it through getId.
      adHeader.setId(700);
      RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.scale(90, builder.density));
      headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      adHeader.setLayoutParams(headerParams);

      ImageView adIcon = new ImageView(builder.context);
      adIcon.setId(701);
      RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(UiUtils.scale(60, builder.density), UiUtils.scale(60, builder.density));
      iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
      iconParams.setMargins(UiUtils.scale(16, builder.density), 0, 0, 0);
      adIcon.setLayoutParams(iconParams);
      adHeader.addView(adIcon);
      holder.iconImage = adIcon;

      TextView adName = new TextView(builder.context);
      adName.setId(702);
      RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      // The name row sits right of the icon and lines up with its top edge. The title goes below
      // the name, and the rating, when present, goes below the title, so the three stack beside
      // the icon.
      nameParams.addRule(RelativeLayout.RIGHT_OF, adIcon.getId());
      nameParams.addRule(RelativeLayout.ALIGN_TOP, adIcon.getId());
      nameParams.setMargins(UiUtils.scale(12, builder.density), 0, UiUtils.scale(16, builder.density), 0);
      adName.setLayoutParams(nameParams);
      adName.setTypeface(null, Typeface.BOLD);
      adName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
      adName.setSingleLine();
      adName.setEllipsize(TextUtils.TruncateAt.END);
      adName.setIncludeFontPadding(false);
      // The smaller gray line shows productDetail, while the larger bold line below shows
      // productTitle. Both are single-line with an ellipsis at the end.
      adName.setText(builder.promotion.productDetail);
      adName.setTextColor(Color.GRAY);
      adHeader.addView(adName);
      holder.extraText = adName;

      TextView adTitle = new TextView(builder.context);
      adTitle.setId(703);
      RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      titleParams.addRule(RelativeLayout.RIGHT_OF, adIcon.getId());
      titleParams.addRule(RelativeLayout.BELOW, adName.getId());
      titleParams.setMargins(UiUtils.scale(12, builder.density), 0, UiUtils.scale(8, builder.density), 0);
      adTitle.setLayoutParams(titleParams);
      adTitle.setTypeface(null, Typeface.BOLD);
      adTitle.setTextColor(Color.BLACK);
      adTitle.setSingleLine(true);
      adTitle.setEllipsize(TextUtils.TruncateAt.END);
      adTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
      adTitle.setText(builder.promotion.productTitle);
      adHeader.addView(adTitle);
      holder.label = adTitle;

      Float rating = builder.promotion.rating;
      // A null or non-positive rating adds no rating bar, and holder.ratingView stays null.
      if (rating != null && rating > 0) {
        RatingView ratingBar = new RatingView(builder.context);
        RelativeLayout.LayoutParams ratingParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ratingParams.addRule(RelativeLayout.BELOW, adTitle.getId());
        ratingParams.addRule(RelativeLayout.ALIGN_LEFT, adTitle.getId());
        ratingParams.setMargins(0, UiUtils.scale(2, builder.density), 0, 0);
        ratingBar.setLayoutParams(ratingParams);
        ratingBar.setRating(rating);
        adHeader.addView(ratingBar);
        holder.ratingView = ratingBar;
      }

      // The header is added after promoContainer, so it draws over the translucent strip. The
      // close control goes inside the header, aligned to its right edge.
      holder.contentLayout = adHeader;
      mainContainer.addView(adHeader);
      adHeader.addView(closeButton);

      // Id 710 is the anchor for the bottom button's ABOVE rule. The indicator shows white for the
      // current page and half-transparent white for the others.
      CirclePageIndicator indicator = new CirclePageIndicator(builder.context);
      indicator.setId(710);
      RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      indicatorParams.setMargins(0,0,0, UiUtils.scale(12, builder.density));
      indicator.setLayoutParams(indicatorParams);
      indicator.setPadding(0, UiUtils.scale(2, builder.density)
              , 0, UiUtils.scale(2, builder.density));
      indicator.setStrokeWidth(0);
      indicator.setFillColor(Color.WHITE);
      indicator.setPageColor(Color.argb(128, 255, 255, 255));
      indicator.setCentered(true);
      mainContainer.addView(indicator);
      holder.pageIndicator = indicator;

      // The button comes from InterstitialButtonFactory. Only its size, margins, alpha 0.8 and
      // parent are decided here.
      Button continueButton = builder.createButton();
      // Only a known landscape orientation on the non-tablet layout puts the button in the header.
      // Portrait, undefined, or UiUtils.isTablet true use the bottom placement.
      if (!UiUtils.isTablet(builder.context) && builder.orientation != Configuration.ORIENTATION_PORTRAIT && builder.orientation != Configuration.ORIENTATION_UNDEFINED) {
        // Landscape header placement: a 220 by 48 button, vertically centered and left of the
        // close control.
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(UiUtils.scale(220, builder.density), UiUtils.scale(48, builder.density));
        int margin = UiUtils.scale(8, builder.density);
        buttonParams.setMargins(margin, margin, margin, margin);
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonParams.addRule(RelativeLayout.LEFT_OF, holder.countdownText.getId());
        continueButton.setLayoutParams(buttonParams);
        ViewHelper.setAlpha(continueButton, 0.8f);
        adHeader.addView(continueButton);

        // Title and name get LEFT_OF the button, so their ellipsis cuts in before the button
        // instead of running under it. The rule is added to the existing params object, which is
        // then set again.
        RelativeLayout.LayoutParams adOpenTextParams = (RelativeLayout.LayoutParams) holder.label.getLayoutParams();
        adOpenTextParams.addRule(RelativeLayout.LEFT_OF, continueButton.getId());
        holder.label.setLayoutParams(adOpenTextParams);

        RelativeLayout.LayoutParams adNameParams = (RelativeLayout.LayoutParams) holder.extraText.getLayoutParams();
        adNameParams.addRule(RelativeLayout.LEFT_OF, continueButton.getId());
        holder.extraText.setLayoutParams(adNameParams);

        // The close control's params are mutated in place after setLayoutParams. This takes effect
        // because no layout pass has run yet during onCreate.
        closeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
      } else {
        // Bottom placement: a 300 by 48 button centered horizontally just above the page
        // indicator, added to mainContainer rather than to the header.
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(UiUtils.scale(300, builder.density), UiUtils.scale(48, builder.density));
        int margin = UiUtils.scale(8, builder.density);
        buttonParams.setMargins(margin, margin, margin, margin);
        buttonParams.addRule(RelativeLayout.ABOVE, holder.pageIndicator.getId());
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        continueButton.setLayoutParams(buttonParams);
        ViewHelper.setAlpha(continueButton, 0.8f);
        mainContainer.addView(continueButton);

      }
      holder.ctaButton = continueButton;

      //add 'Powered by Xplode' text
      TextView poweredByText = new TextView(builder.context);
      // layoutParams is reused as a variable, but a new params object is assigned, so
      // promoContainer keeps its own params.
      layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      layoutParams.setMargins(0,0, UiUtils.scale(4, builder.density), UiUtils.scale(4, builder.density));
      poweredByText.setLayoutParams(layoutParams);
      poweredByText.setText("POWERED BY XPLODE");
      poweredByText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
      poweredByText.setTextColor(Color.argb(128, 255, 255, 255));
      poweredByText.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
      poweredByText.setGravity(Gravity.RIGHT);
      mainContainer.addView(poweredByText);


      // InterstitialController receives only the holder and promotion; the dock flags are not
      // passed on this branch.
      lifecycleHandler = new InterstitialController(this, holder, (InterstitialPromotion)promotion);
      setContentView(holder.root);

    } else if (promotion instanceof RecommendedAppsPromotion) {

      // Recommended-apps layout: a vertical LinearLayout that splits the screen into a black
      // weighted buffer and a fixed 260-unit frame. The frame holds a header, a 210-unit pager and
      // a small label.
      RecommendedAppsViewBuilder builder = new RecommendedAppsViewBuilder(this, withDock, pdIsTop, dockHeightDp);
      builder.promotion = (RecommendedAppsPromotion) promotion;
      if (builder.promotion == null) {
        throw new IllegalArgumentException("You must call with(promotion) before building the interface.");
      }

      RecommendedAppsViews holder = new RecommendedAppsViews();

      LinearLayout mainLayout = new LinearLayout(builder.context);
      mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
      mainLayout.setOrientation(LinearLayout.VERTICAL);
      holder.root = mainLayout;

      FrameLayout buffer = new FrameLayout(builder.context);
      // Height 0 with weight 1 makes the buffer take all height not used by the fixed-height
      // frame.
      buffer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
      buffer.setBackgroundColor(Color.BLACK);
      holder.backdrop = buffer;

      RelativeLayout mainFrame = new RelativeLayout(builder.context);
      mainFrame.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.scale(260, builder.density)));
      holder.sheet = mainFrame;

      // builder.dockAtTop decides whether the frame sits at the top, with the buffer below, or at
      // the bottom.
      if (builder.dockAtTop) {
        mainLayout.addView(mainFrame);
        mainLayout.addView(buffer);
      } else {
        mainLayout.addView(buffer);
        mainLayout.addView(mainFrame);
      }

      // The dock height is used when a dock was requested, even if none was found. For example,
      // withDock true with no matching dock gives dockHeightDp 0, hence 0 rows, while withDock
      // false gives 35.
      int desiredGridRows = builder.withDock ? builder.dockHeightDp : 35;
      // This overload adds four more arguments after the first six: two booleans,
      // builder.dockAtTop again, and the badge colors. The text color is black at alpha 127 on a
      // white background.
      PromotionViews.Holder gridFrame = PromotionViews.build(builder.context,
                                                      builder.promotion.topBarText,
                                                      Color.argb(127, 0, 0, 0),
                                                      Color.WHITE,
                                                      desiredGridRows,
                                                      builder.dockAtTop,
                                                      true,
                                                      false,
                                                      builder.dockAtTop,
                                                      builder.promotion.badgeBackgroundColor,
                                                      builder.promotion.badgeTextColor);

      mainFrame.addView(gridFrame.root);
      gridFrame.root.setBackgroundColor(Color.WHITE);
      // Id 750 identifies the header inside mainFrame; 751 below does the same for the pager,
      // which the label's BELOW rule uses.
      gridFrame.root.setId(750);
      holder.header = gridFrame;


      RecommendedAppsViewPager vp = new RecommendedAppsViewPager(builder.context);
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.scale(210, builder.density));
      // The top margin is a direct multiply cast to int, truncating toward zero, rather than a
      // UiUtils.scale conversion.
      lp.setMargins(0, (int) (35 * builder.density), 0, 0);
      // Example: with density 1.5 the top margin is 52 px, from 52.5 truncated.
      vp.setLayoutParams(lp);
      vp.setId(751);
      vp.setBackgroundColor(Color.WHITE);
      holder.pager = vp;
      mainFrame.addView(vp);

      TextView powered = new TextView(builder.context);
      RelativeLayout.LayoutParams rlpp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      rlpp.addRule(RelativeLayout.BELOW, vp.getId());
      powered.setLayoutParams(rlpp);
      // Upper-casing with a fixed Locale.US keeps the result the same on every device locale; the
      // Turkish dotted I, for example, is not produced.
      powered.setText("Powered by Xplode".toUpperCase(Locale.US));
      powered.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
      powered.setPadding(UiUtils.scale(10, builder.density), 0, 0, UiUtils.scale(5, builder.density));
      powered.setTypeface(Typeface.DEFAULT_BOLD);
      powered.setTextColor(Color.argb(63,0,0,0));
      powered.setBackgroundColor(Color.WHITE);
      holder.poweredByText = powered;
      mainFrame.addView(powered);


      // The presenter receives the same dock flags, calling activity and dock height used to order
      // the frame and buffer.
      lifecycleHandler = new RecommendedAppsPresenter(this, holder, (RecommendedAppsPromotion) promotion,
                                                                                      withDock, pdIsTop, callingActivity, dockHeightDp);
      setContentView(holder.root);

    } else if (promotion instanceof MediaPromotion) {

      // The video decision is made once, on first creation. After recreation it is read back from
      // state, so the layout and timer choice stay the same across rotation. A null video
      // passes null.
      if (savedInstanceState == null) {
        MediaCache.getInstance();
        hasVideo = MediaCache.isMediaDownloaded(this, ((MediaPromotion) promotion).video != null ? ((MediaPromotion) promotion).video.url : null);
      } else {
        hasVideo = savedInstanceState.getBoolean(HAS_VIDEO);
      }

      // Media layout: a RelativeLayout colored with the promotion's background color stacks a
      // spinner, an optional video, an image, a close control, a replay icon, a touch square and a
      // footer text, in that drawing order.
      MediaHolder builder = new MediaHolder(this);
      builder.promotion = (MediaPromotion) promotion;
      builder.orientation = orientation;
      if (builder.promotion == null) {
        throw new IllegalArgumentException("You must call with(promotion) before building the interface.");
      }

      MediaViews holder = new MediaViews();

      RelativeLayout mainContainer = new RelativeLayout(builder.context);
      mainContainer.setBackgroundColor(builder.promotion.backgroundColor);
      holder.root = mainContainer;

      // Create Loading spinner
      TintedProgressBar spinner = new TintedProgressBar(builder.context, builder.promotion.closeButtonColor);
      RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(UiUtils.scale(120, builder.density),
                                                                                  RelativeLayout.LayoutParams.WRAP_CONTENT);
      spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
      spinner.setLayoutParams(spinnerParams);
      spinner.setIndeterminate(true);
      mainContainer.addView(spinner);
      holder.loadingSpinner = spinner;

      // Without a video, holder.videoView stays null and the image is the only content view.
      if (hasVideo) {
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        VideoView videoView = new VideoView(builder.context);
        videoView.setLayoutParams(videoParams);
        // VideoView is a SurfaceView; keeping its surface out of the top Z order lets the overlays
        // added after it stay visible above the video.
        videoView.setZOrderOnTop(false);
        mainContainer.addView(videoView);
        holder.videoView = videoView;
      }

      // Image container, hidden when a video is shown
      ImageView image = new ImageView(builder.context);
      RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      image.setLayoutParams(imageParams);
      mainContainer.addView(image);
      if (hasVideo) {
        image.setVisibility(View.INVISIBLE);
      }
      holder.image = image;

      // Same id 100 as the interstitial close control. The text size here is in DIP rather than
      // SP, so the glyph does not follow the user's font-size setting.
      TextView closeButton = new TextView(builder.context);
      closeButton.setId(100);
      int small = UiUtils.scale(35, builder.density);
      RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, UiUtils.scale(35, builder.density));
      closeButtonParams.setMargins(0, UiUtils.scale(8, builder.density), UiUtils.scale(8, builder.density), 0);
      closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      closeButton.setMinWidth(small);
      closeButton.setLayoutParams(closeButtonParams);
      closeButton.setTextColor(builder.promotion.closeButtonColor);
      closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
      closeButton.setGravity(Gravity.CENTER);
      closeButton.setIncludeFontPadding(false);
      closeButton.setTypeface(null, Typeface.BOLD);
      closeButton.setText("\u00D7");
      closeButton.setVisibility(View.INVISIBLE);
      holder.closeButton = closeButton;
      mainContainer.addView(closeButton);

      // Id 200 is the top-left 52-unit replay icon, drawn with PowerIconDrawable in
      // closeButtonColor and initially INVISIBLE.
      ImageView replayButton = new ImageView(builder.context);
      replayButton.setId(200);
      RelativeLayout.LayoutParams replayParams = new RelativeLayout.LayoutParams(UiUtils.scale(52, builder.density), UiUtils.scale(52, builder.density));
      replayParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      replayParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      replayButton.setLayoutParams(replayParams);
      replayButton.setVisibility(View.INVISIBLE);
      replayButton.setImageDrawable(new PowerIconDrawable(builder.density, builder.promotion.closeButtonColor));
      holder.replayButton = replayButton;
      mainContainer.addView(replayButton);

      // A 52-unit square in the top-right corner, overlapping the close control, which has an
      // 8-unit margin and a 35-unit height. Added later, it draws above that control and is first
      // in line for touches there.
      View adTouch = new View(builder.context);
      adTouch.setId(300);
      int pixelSize = UiUtils.scale(52, builder.density);
      RelativeLayout.LayoutParams touchParams = new RelativeLayout.LayoutParams(pixelSize, pixelSize);
      touchParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      touchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      adTouch.setLayoutParams(touchParams);
      holder.videoProgressView = adTouch;
      mainContainer.addView(adTouch);

      // Footer text from footerBar, pinned bottom-right with a 15-unit margin on both the right
      // and bottom.
      TextView dismissButton = new TextView(builder.context);
      dismissButton.setId(400);
      dismissButton.setTextColor(builder.promotion.footerBar.color);
      dismissButton.setText(builder.promotion.footerBar.text);
      RelativeLayout.LayoutParams dismissLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      dismissLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      dismissLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      int footerMargin = UiUtils.scale(15, builder.density);
      dismissLayout.setMargins(0, 0, footerMargin, footerMargin);
      dismissButton.setLayoutParams(dismissLayout);
      holder.footerText = dismissButton;
      mainContainer.addView(dismissButton);


      // hasVideo is passed so the controller matches the views actually created, with or without a
      // VideoView.
      lifecycleHandler = new MediaPromotionController(this, holder, (MediaPromotion) promotion, hasVideo);
      setContentView(holder.root);

    } else {
      // Any other promotion class stops creation here, so lifecycleHandler is assigned on every
      // path that continues.
      throw new IllegalArgumentException("Promotion type is not implemented yet!");
    }


    // On recreation, presentedTime and appOpened come from state; if the time key is missing, the
    // field's current value, 0 on a new instance, is kept. On first creation, the intent's present
    // time is used, or now when absent.
    if (savedInstanceState != null) {
      presentedTime = savedInstanceState.getLong(STATE_PRESENTED, presentedTime);
      appOpened = savedInstanceState.getBoolean(APP_OPENED);
    } else {
      presentedTime = getIntent().getExtras().getLong(PARAM_PROMOTION_DOCK_PRESENT_TIME, System.currentTimeMillis());
    }

    // Every kind except a media promotion with video starts counting at once. For that case,
    // counting begins only on a video finished event.
    if (!(promotion instanceof MediaPromotion) || !hasVideo) {
      startAutoDismissTimer();
    }

    // Runs only when recreated from state, with a dock, and when UiUtils.isTablet is true for the
    // application context. The call is delayed by 150 ms on the main looper.
    if (savedInstanceState != null && UiUtils.isTablet(getApplicationContext()) && withDock) {
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          XplodeCore.getInstance();
          XplodeCore.getDockManager().hideDock(callingActivity, PromotionDockAnimation.NONE);
        }
      }, 150);
    }

    // Called last, after the content view is set and presentedTime is final, so the controller
    // sees the built holder and the same presented time the timer uses.
    lifecycleHandler.onCreate(savedInstanceState, presentedTime);
  }

  /**
   * Builds a new countdown from the configured timeout and presentedTime. It is called from
   * onCreate and again on each video finished event.
   */
  private void startAutoDismissTimer() {
    long timePassed = 0;
    // if it's a media promotion and has video, consider that it only started now
    if (!(breakpoint.promotion instanceof MediaPromotion && hasVideo)) {
      // Elapsed time since presentation. For example, presentedTime 1000 ms earlier gives
      // timePassed 1000.
      timePassed = System.currentTimeMillis()-presentedTime;
    }

    // Remaining time is the configured duration minus the time already shown, in milliseconds. For
    // example, dismissTimeoutMillis 10000 with the promotion presented 4000 ms ago gives a 6000 ms timer. At
    // zero or below, no timer is created and the promotion is not dismissed automatically.
    long remainingTime = breakpoint.settings.dismissTimeoutMillis - timePassed;
    if (remainingTime > 0) {
      // Ticks every second, but onTick is empty; only onFinish has an effect.
      dismissTimer = new CountDownTimer(remainingTime, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
          // The finished event is always posted. Dismissal then happens only when no parental-gate
          // dialog is showing and no app was opened from this promotion.
          EventBus.getInstance().post(new PromotionEvents.DismissTimerFinishedEvent());
          // keep the promotion while the parental gate dialog is showing
          if (!(NumberPuzzleDialog.dialog != null
                  && NumberPuzzleDialog.dialog.isShowing())) {
            if (!appOpened) {
              Xplode.dismissPromotion();
            }
          }
        }
      };
      dismissTimer.start();
    }
  }

  /**
   * Does nothing when no timer was ever created, for example when remaining time was 0 or below.
   */
  private void cancelAutoDismissTimer() {
    if(dismissTimer != null) dismissTimer.cancel();
  }

  /**
   * Gives controllers and dialogs access to the Breakpoint, which holds the settings and the
   * promotion read from the intent.
   */
  public Breakpoint getBreakpoint() {
    return breakpoint;
  }

  /**
   * Overload for clicks with no list position; it passes -1 as the position.
   */
  public void resolveAppClick(Target app) {
    resolveAppClick(app, -1);
  }

  public void resolveAppClick(final Target app, final int position) {
    // When parentalGate is set, the click only shows a dialog and returns. openApp is not
    // called from this method in that case.
    if (breakpoint.settings.parentalGate) {
      // API 11 and up uses a fragment dialog tagged parental_gate_dialog; older versions build
      // NumberPuzzleDialog directly. Both receive the target and position.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        PromotionDialogFragment.newInstance(app, position).show(getFragmentManager(), "parental_gate_dialog");
      } else {
        new NumberPuzzleDialog().createDialog(this, app, position).show();
      }
      return;
    }

    openApp(app, position);
  }

  /**
   * Opens the target without a gate. The dialog paths do not reach it from resolveAppClick.
   */
  public void openApp(Target app, int position) {
    // Set before launching, so a countdown that finishes afterward posts its event but skips the
    // dismiss call.
    appOpened = true;
    // The launch intent for the target comes from UiUtils; this method starts it right away.
    Intent openIntent = UiUtils.getIntentForTarget(this, app);
    startActivity(openIntent);

    // The controller is told which app was opened and at which position (-1 from the
    // single-argument overload).
    lifecycleHandler.onAppOpened(app, position);
  }

  /**
   * Forwards pause to the controller, then ends the analytics session started in onResume, so
   * sessions pair up with visible periods.
   */
  @Override
  protected void onPause() {
    super.onPause();
    lifecycleHandler.onPause();
    Analytics.endSession(this);
  }

  /**
   * The analytics session starts after the controller resumes, mirroring the order in onPause.
   */
  @Override
  protected void onResume() {
    super.onResume();
    lifecycleHandler.onResume();
    Analytics.startSession(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    lifecycleHandler.onDestroy();
    // Cancelling here keeps onFinish from posting events or dismissing after this instance is
    // gone.
    if (dismissTimer != null) {
      dismissTimer.cancel();
    }
  }

  /**
   * Back does not call super, so the activity does not finish on back by default. What happens is
   * left to lifecycleHandler.onBackPressed.
   */
  @TargetApi(Build.VERSION_CODES.ECLAIR)
  @Override
  public void onBackPressed() {
    lifecycleHandler.onBackPressed();
  }

  /**
   * Saves the three values onCreate reads back: presentedTime, hasVideo and appOpened. The
   * controller then adds its own state to the same Bundle.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putLong(STATE_PRESENTED, presentedTime);
    outState.putBoolean(HAS_VIDEO, hasVideo);
    outState.putBoolean(APP_OPENED, appOpened);
    lifecycleHandler.onSaveInstanceState(outState);
  }

  /**
   * The event is posted after super.finish and carries breakpoint.name. Every path that ends
   * the activity through finish posts it.
   */
  @Override
  public void finish() {
    super.finish();
    EventBus.getInstance().post(new PromotionEvents.PromotionClosedEvent(breakpoint.name));
  }

  // Event Listener
  @Subscribe
  public void onVideoStartedEvent(PromotionEvents.VideoStartEvent event) {
    // A started video stops the countdown, so the promotion is not dismissed mid-playback.
    cancelAutoDismissTimer();
  }

  /**
   * For a media promotion with video, timePassed is 0, so the full timeout restarts from this
   * event. For other promotions, the time is still measured from presentedTime.
   */
  @Subscribe
  public void onVideoFinishedEvent(PromotionEvents.VideoFinishedEvent event) {
    startAutoDismissTimer();
  }

  /**
   * Closes an open parental-gate dialog before the controller handles the dismissal.
   */
  @Subscribe
  public void onPromotionDismissedEvent(PromotionEvents.DismissPromotionEvent event) {
    if (NumberPuzzleDialog.dialog != null
            && NumberPuzzleDialog.dialog.isShowing()) {
      NumberPuzzleDialog.dialog.dismiss();
    }
    lifecycleHandler.onDismissed();
  }

  /**
   * Changes the base for later startAutoDismissTimer calls and for saved state. A countdown that
   * is already running keeps its original length.
   */
  public void setPresentedTime(long presentTime) {
    presentedTime = presentTime;
  }
}
