/*
 * Builds the two parts of a grid promotion screen in code: a featured item with a dimmed
 * background image, an icon, a title, an optional rating and an action button, and a pager area
 * with a page indicator, a divider and a footer. Both methods pick one of two layouts. The first
 * is used when UiUtils.isTablet(context) is true or orientation is portrait, and the second
 * otherwise. Each method records every view it creates in the shared GridViews holder, and each
 * links to the other's root view by ID through that holder, so the order of calls differs between
 * the two layouts. Sizes are written as dp or sp counts and turned into pixels with the density
 * values read once in the constructor.
 */
package com.quaderia.sdk.internal.ui.grid;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quaderia.sdk.dependencies.nineoldandroids.view.ViewHelper;

import com.quaderia.sdk.dependencies.v4.view.ViewPager;
import com.quaderia.sdk.internal.promo.model.GridPromotion;
import com.quaderia.sdk.internal.ui.PromotionViews;
import com.quaderia.sdk.internal.utils.UiUtils;
import com.quaderia.sdk.internal.views.CirclePageIndicator;
import com.quaderia.sdk.internal.views.RatingView;
import com.quaderia.sdk.internal.views.grid.GridMetrics;

import java.util.Locale;

/**
 * Builds the promotion item and pager views.
 */
public final class PromotionViewBuilder {

  public GridPromotion promotion;
  public final Context context;
  /**
   * Read by both methods while they build, so it must be set before calling them. Only portrait
   * and landscape are tested, and on phones any value other than portrait takes the second layout.
   */
  public int orientation = Configuration.ORIENTATION_PORTRAIT;

  /**
   * Pixels per dp, read once from the display metrics. Most sizes in both methods are a dp count
   * multiplied by this and truncated by the int cast, so 35 dp at density 1.5 becomes 52 px.
   */
  public final float density;
  /**
   * Pixels per sp, which also follows the user's font scale. It is used only for the title height,
   * so the title's box grows along with its 16 sp text.
   */
  private final float scaledDensity;

  /**
   * useTopOffset and topOffset are read only by createItemView, and only on tablets, where
   * topOffset replaces the default 35 dp top margin of the item.
   */
  public boolean useTopOffset;
  public boolean dockAtTop;
  public int topOffset;

  /**
   * Captures both densities once; the flags and the offset are stored as given and remain
   * changeable through the public fields before the build methods run.
   */
  public PromotionViewBuilder(Context context, boolean useTopOffset, boolean dockAtTop, int topOffset) {
    this.context = context;
    density = context.getResources().getDisplayMetrics().density;
    scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
    this.useTopOffset = useTopOffset;
    this.dockAtTop = dockAtTop;
    this.topOffset = topOffset;
  }

  /**
   * Creates the item view.
   */
  public final View createItemView(GridViews promoViews, String title, int titleColor, Float rating, String buttonText, int buttonTextColor, int buttonBackgroundColor) {
    RelativeLayout itemView = new RelativeLayout(context);

    RelativeLayout.LayoutParams itemViewParams = null;
    // Portrait orientation, or UiUtils.isTablet(context), gives a fixed-height item. Any other orientation fills
    // the space above the pager container.
    if (UiUtils.isTablet(context) || orientation == Configuration.ORIENTATION_PORTRAIT) {
      // Item height is a dp count, 200 on phones in portrait and 232 on tablets, turned into
      // pixels by UiUtils.scale.
      int itemHeight = 200;
      if (UiUtils.isTablet(context)) {
        itemHeight = 232;
      }

      itemHeight = UiUtils.scale(itemHeight, density);

      itemViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
          , itemHeight);
    } else {
      itemViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
          , RelativeLayout.LayoutParams.MATCH_PARENT);
      // promoViews.pagerContainer is the pager container that createPagerView sets, so that call has to
      // come first on this path.
      itemViewParams.addRule(RelativeLayout.ABOVE, promoViews.pagerContainer.getId());
    }

    int marginTop = 35;
    // Example: on a tablet with useTopOffset true and topOffset 20 at density 2.0, the top margin
    // is 40 px; in every other case it is 35 dp, or 70 px at that density.
    if (UiUtils.isTablet(context) && useTopOffset) {
      marginTop = topOffset;
    }

    itemViewParams.setMargins(0, (int) (marginTop * density), 0, 0);
    itemView.setLayoutParams(itemViewParams);
    // createPagerView's BELOW rule in the first layout points at this ID.
    itemView.setId(602);
    promoViews.featuredProduct = itemView;

    // This will be the background image.
    ImageView imageView = new ImageView(context);
    imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
        , RelativeLayout.LayoutParams.MATCH_PARENT));
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    // Half-opaque black (alpha 0x80) in DARKEN mode dims the background image, so the title and
    // button drawn over it stand out.
    imageView.setColorFilter(new PorterDuffColorFilter(0x80000000, PorterDuff.Mode.DARKEN));
    itemView.addView(imageView);
    promoViews.backgroundImage = imageView;

    // This will be the app image.
    ImageView appIconView = new ImageView(context);
    // The icon ID anchors the column's RIGHT_OF and ALIGN_TOP rules in both layouts, and the
    // button's BELOW and ALIGN_LEFT rules in the first layout.
    appIconView.setId(600);
    // One size serves as the icon's width and height and as the column's height, so title and
    // rating always line up with the icon.
    int appIconSize = GridMetrics.getIconSize(context);
    promoViews.productIcon = appIconView;

    // This will be a container to hold the rest of the views.
    LinearLayout column = new LinearLayout(context);
    column.setOrientation(LinearLayout.VERTICAL);

    // This will hold the app name.
    TextView titleText = new TextView(context);
    // The height uses scaledDensity, so 36 at a scaledDensity of 2.0 gives 72 px; text longer than
    // two lines ends in an ellipsis.
    titleText.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
        , (int) (36 * scaledDensity)));
    titleText.setTextColor(titleColor);
    titleText.setTypeface(null, Typeface.BOLD);
    titleText.setGravity(Gravity.LEFT | Gravity.BOTTOM);
    titleText.setEllipsize(TextUtils.TruncateAt.END);
    titleText.setMaxLines(2);
    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    titleText.setText(title);
    column.addView(titleText);
    promoViews.productTitle = titleText;

    // A null rating adds no rating bar, and the column then holds only the title.
    if (rating != null) {
      RatingView ratingBar = new RatingView(context);
      // Zero height with weight 1 gives the rating bar whatever height is left in the column,
      // which is as tall as the icon, after the title's fixed height.
      LinearLayout.LayoutParams ratingBarParams = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT
          , 0);
      ratingBarParams.weight = 1.0f;
      ratingBar.setLayoutParams(ratingBarParams);
      ratingBar.setRating(rating);
      column.addView(ratingBar);
    }

    Button actionButton = new Button(context);
    promoViews.actionButton = actionButton;
    // The second layout's LEFT_OF rule on the column needs this ID.
    actionButton.setId(608);
    // 280 by 48 dp, for example 560 by 96 px at density 2.0.
    RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
        (int) (280 * density)
        , (int) (48 * density));
    actionButton.setTextColor(buttonTextColor);
    actionButton.setTypeface(null, Typeface.BOLD);
    actionButton.setGravity(Gravity.CENTER);
    actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    actionButton.setLines(1);
    actionButton.setSingleLine(true);
    actionButton.setEllipsize(TextUtils.TruncateAt.END);
    actionButton.setText(buttonText);
    ViewHelper.setAlpha(actionButton, 0.97f);

    // The button's background comes from PromotionViews.setPressableBackground with the caller's
    // color, replacing the Button default.
    PromotionViews.setPressableBackground(actionButton, buttonBackgroundColor, density);

    // The first layout places the button under the icon, aligned with its left edge, with a 32 dp
    // right margin. The second pins it to the right edge and centres it vertically.
    if (UiUtils.isTablet(context) || orientation == Configuration.ORIENTATION_PORTRAIT) {
      buttonParams.addRule(RelativeLayout.BELOW, appIconView.getId());
      buttonParams.addRule(RelativeLayout.ALIGN_LEFT, appIconView.getId());
      buttonParams.setMargins(0, (int) (16 * density), (int) (32 * density), 0);
      actionButton.setLayoutParams(buttonParams);
    } else {
      buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
      buttonParams.setMargins(0, 0, (int) (16 * density), 0);
      actionButton.setLayoutParams(buttonParams);
    }

    // In the first layout, icon, column and button go into a 300 dp wide container centred in the
    // item, above the background image. The method returns inside this branch, so the second
    // layout's code below it does not run on this path.
    if (UiUtils.isTablet(context) || orientation == Configuration.ORIENTATION_PORTRAIT) {
      RelativeLayout container = new RelativeLayout(context);
      RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
          (int) (300 * density)
          , RelativeLayout.LayoutParams.WRAP_CONTENT);
      containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
      container.setLayoutParams(containerParams);
      itemView.addView(container);

      RelativeLayout.LayoutParams appImageParams = new RelativeLayout.LayoutParams(
          appIconSize
          , appIconSize);
      appImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      appImageParams.setMargins((int) (32 * density), 0, 0, 0);
      appIconView.setLayoutParams(appImageParams);

      RelativeLayout.LayoutParams columnParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.MATCH_PARENT
          , appIconSize);
      columnParams.addRule(RelativeLayout.RIGHT_OF, appIconView.getId());
      columnParams.addRule(RelativeLayout.ALIGN_TOP, appIconView.getId());
      columnParams.setMargins((int) (12 * density), 0, 0, 0);
      column.setLayoutParams(columnParams);

      container.addView(appIconView);
      container.addView(column);
      container.addView(actionButton);

      return itemView;
    }

    // In the second layout the children sit directly in the item, with the icon vertically centred
    // at the left edge and a 16 dp margin.
    RelativeLayout.LayoutParams appImageParams = new RelativeLayout.LayoutParams(
        appIconSize
        , appIconSize);
    appImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    appImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
    appImageParams.setMargins((int) (16 * density), 0, 0, 0);
    appIconView.setLayoutParams(appImageParams);
    itemView.addView(appIconView);

    RelativeLayout.LayoutParams columnParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT
        , appIconSize);
    columnParams.addRule(RelativeLayout.RIGHT_OF, appIconView.getId());
    columnParams.addRule(RelativeLayout.ALIGN_TOP, appIconView.getId());
    columnParams.setMargins((int) (12 * density), 0, 0, 0);
    // LEFT_OF the button stops the title and rating from running under the right-aligned button.
    columnParams.addRule(RelativeLayout.LEFT_OF, actionButton.getId());
    column.setLayoutParams(columnParams);
    itemView.addView(actionButton);
    itemView.addView(column);

    return itemView;
  }

  /**
   * Creates the pager view.
   */
  public final View createPagerView(GridViews promoViews) {
    // Sets promoViews.pagerContainer, which createItemView needs outside the first layout. In the first
    // layout this method reads promoViews.featuredProduct, so createItemView must come first there.
    LinearLayout pagerContainer = new LinearLayout(context);
    pagerContainer.setId(605);
    RelativeLayout.LayoutParams pagerContainerParams = null;
    // The first layout lets the container fill the height left below the featured item. The second
    // gives it a fixed 155 dp at the bottom, or 310 px at density 2.0, and the item then sits
    // above it.
    if (UiUtils.isTablet(context) || orientation == Configuration.ORIENTATION_PORTRAIT) {
      pagerContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
          , RelativeLayout.LayoutParams.MATCH_PARENT);
      pagerContainerParams.addRule(RelativeLayout.BELOW, promoViews.featuredProduct.getId());
    } else {
      pagerContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
          , (int) (155 * density));
      pagerContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }
    pagerContainer.setLayoutParams(pagerContainerParams);
    pagerContainer.setOrientation(LinearLayout.VERTICAL);

    // The colour is an opaque light grey. Tablets get it as the rounded drawable that
    // UiUtils.roundedDrawable builds from these radii, and phones get it as a plain colour.
    int pagerContainerColor = Color.argb(255, 220, 220, 220);
    if (UiUtils.isTablet(context)) {
      float[] radii = new float[]{0f, 0f, 0f, 0f, 12f, 12f, 12f, 12f};
      UiUtils.setBackground(pagerContainer, UiUtils.roundedDrawable(pagerContainerColor, radii));
    } else {
      UiUtils.setBackground(pagerContainer, new ColorDrawable(pagerContainerColor));
    }

    promoViews.pagerContainer = pagerContainer;

    ViewPager pager = new ViewPager(context);
    // Zero height with weight 1 makes the pager take what the indicator, divider and footer leave
    // over, and setMinimumHeight asks for at least 220 dp.
    LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT
        , 0);

    pagerParams.weight = 1.0f;
    pager.setLayoutParams(pagerParams);

    pager.setMinimumHeight((int) (220 * density));
    pagerContainer.addView(pager);
    promoViews.pager = pager;

    // Its look is set here, and the branches below decide where it is attached.
    CirclePageIndicator indicator = new CirclePageIndicator(context);
    indicator.setPadding(0, (int) (2 * density), 0, (int) (2 * density));
    indicator.setStrokeWidth(0);
    indicator.setPageColor(Color.argb(255, 165, 163, 155));
    indicator.setFillColor(Color.BLACK);
    indicator.setCentered(true);

    promoViews.pageIndicator = indicator;

    // In the first layout the indicator sits under the pager, with an extra bottom margin when
    // UiUtils.isTablet(context) is true.
    if (UiUtils.isTablet(context) || orientation == Configuration.ORIENTATION_PORTRAIT) {
      LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
          , LinearLayout.LayoutParams.WRAP_CONTENT);

      if (UiUtils.isTablet(context)) {
        indicatorParams.setMargins(0, 0, 0, UiUtils.scale(6, density));
      }

      indicator.setLayoutParams(indicatorParams);
      pagerContainer.addView(indicator);
    }

    // A 1 dp divider separates the pager area from the footer.
    View line = new View(context);
    line.setBackgroundColor(Color.argb(255, 209, 202, 198));
    line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
        , (int) (1 * density)));
    pagerContainer.addView(line);

    FrameLayout footerRoot = new FrameLayout(context);

    // Example at density 1.5: 35 dp gives 52 px and the portrait 44 dp gives 66 px, while tablets
    // in landscape keep 35 dp.
    int footerHeight = (int) (35 * density);
    // Portrait orientation always gets the 44 dp footer, even when UiUtils.isTablet(context) chose the
    // first layout.
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      footerHeight = (int) (44 * density);
    }

    footerRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
        , footerHeight));
    pagerContainer.addView(footerRoot);

    // No image is set here; the view is only stored in promoViews.footerIcon.
    ImageView xplodeLogo = new ImageView(context);
    FrameLayout.LayoutParams xplodeLogoParams = new FrameLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT
        , RelativeLayout.LayoutParams.MATCH_PARENT);
    xplodeLogoParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    xplodeLogoParams.setMargins((int) (8 * density), 0, 0, 0);
    xplodeLogo.setLayoutParams(xplodeLogoParams);
    xplodeLogo.setScaleType(ImageView.ScaleType.CENTER);
    footerRoot.addView(xplodeLogo);
    promoViews.footerIcon = xplodeLogo;

    TextView xplodeText = new TextView(context);
    FrameLayout.LayoutParams xplodeTextParams = new FrameLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT
        , RelativeLayout.LayoutParams.MATCH_PARENT);
    xplodeTextParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
    xplodeTextParams.setMargins(0, 0, (int) (8 * density), 0);
    xplodeText.setLayoutParams(xplodeTextParams);
    xplodeText.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    // Two lines match the newline in the text. setIncludeFontPadding(false) trims the extra space
    // above and below the glyphs, so both lines fit the short footer.
    xplodeText.setLines(2);
    xplodeText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    xplodeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    xplodeText.setTextColor(Color.argb(255, 73, 70, 65));
    xplodeText.setIncludeFontPadding(false);
    // Uppercasing with Locale.US keeps the letters the same on devices whose locale has other
    // casing rules, such as Turkish.
    String poweredByText = "Powered\nby Xplode".toUpperCase(Locale.US);
    xplodeText.setText(poweredByText);
    promoViews.footerText = xplodeText;

    footerRoot.addView(xplodeText);

    // Only in the landscape orientation on phones does the indicator sit in the footer.
    if (UiUtils.isTablet(context) || orientation != Configuration.ORIENTATION_LANDSCAPE) return pagerContainer;

    // The indicator is centred in the footer, between the logo on the left and the text on the
    // right. With UiUtils.isTablet(context) false and an orientation other than portrait or landscape, the indicator is
    // stored in promoViews.pageIndicator but never attached.
    FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
        , FrameLayout.LayoutParams.WRAP_CONTENT);
    indicatorParams.gravity = Gravity.CENTER;
    indicator.setLayoutParams(indicatorParams);
    // Added last, so the FrameLayout draws the full-width indicator over the logo and the text
    // wherever they overlap.
    footerRoot.addView(indicator);

    return pagerContainer;
  }
}
