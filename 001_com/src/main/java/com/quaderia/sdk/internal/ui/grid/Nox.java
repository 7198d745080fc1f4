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
 * The views of a grid promotion screen. PromotionActivity and the builder Tergeo fill it, and
 * Incarcerous works on it. Fields the screen does not build (the dock bar without a dock) stay null.
 */
public final class Nox {
    /** Full-screen root. */
    public FrameLayout Lordeza;
    /** The sheet holding the featured product and the pager. */
    public RelativeLayout Orchideous;
    /** Top bar of the screen; its arrow closes it. */
    public PromotionViews.Holder Tergeo;
    /** Bar standing in for the dock the screen was opened from. */
    public PromotionViews.Holder Flipendo;
    /** The featured product. */
    public View Incarcerous;
    /** Background image behind the featured product. */
    public ImageView Levicorpus;
    /** Icon of the featured product. */
    public ImageView Prior_Incantato;
    /** Title of the featured product. */
    public TextView Ennervate;
    /** Action button of the featured product. */
    public Button Erecto;
    /** Container of the pager, its indicator and the footer. */
    public LinearLayout Incendio;
    /** Pager whose pages are grids of product icons. */
    public ViewPager Reducio;
    public CirclePageIndicator Silencio;
    /** Footer logo. */
    public ImageView Oppugno;
    /** Footer text; a tap opens the footer link. */
    public TextView Pack;
}
