package com.quaderia.sdk.internal.ui.grid;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaderia.sdk.dependencies.v4.view.ViewPager;
import com.quaderia.sdk.internal.ui.PromotionViews;
import com.quaderia.sdk.internal.views.CirclePageIndicator;

/**
 * The views of a grid promotion screen. PromotionActivity and the builder PromotionViewBuilder fill it, and
 * GridPresenter works on it. Fields the screen does not build (the dock bar without a dock) stay null.
 */
public final class GridViews {
    /** Full-screen root. */
    public FrameLayout root;
    /** The sheet holding the featured product and the pager. */
    public RelativeLayout sheet;
    /** Top bar of the screen; its arrow closes it. */
    public PromotionViews.Holder topBar;
    /** Bar standing in for the dock the screen was opened from. */
    public PromotionViews.Holder dockBar;
    /** The featured product. */
    public View featuredProduct;
    /** Background image behind the featured product. */
    public ImageView backgroundImage;
    /** Icon of the featured product. */
    public ImageView productIcon;
    /** Title of the featured product. */
    public TextView productTitle;
    /** Action button of the featured product. */
    public Button actionButton;
    /** Container of the pager, its indicator and the footer. */
    public LinearLayout pagerContainer;
    /** Pager whose pages are grids of product icons. */
    public ViewPager pager;
    public CirclePageIndicator pageIndicator;
    /** Footer logo. */
    public ImageView footerIcon;
    /** Footer text; a tap opens the footer link. */
    public TextView footerText;
}
