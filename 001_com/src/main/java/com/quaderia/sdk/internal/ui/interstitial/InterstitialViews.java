package com.quaderia.sdk.internal.ui.interstitial;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaderia.sdk.internal.views.CirclePageIndicator;
import com.quaderia.sdk.internal.views.RatingView;
import com.quaderia.sdk.internal.views.XplodeViewPager;

/**
 * Holder for the interstitial's views. The controller and its listeners read these public fields
 * without null checks, so each one used must be set before the controller (InterstitialController) starts.
 */
public final class InterstitialViews {
    public ViewGroup root;
    public View pagerFrame;
    public RelativeLayout contentLayout;
    public XplodeViewPager pager;
    public CirclePageIndicator pageIndicator;
    public Button ctaButton;
    public TextView countdownText;
    public RatingView ratingView;
    public TextView extraText;
    public ImageView iconImage;
    public TextView label;
}
