/*
 * Holder of the views of one recommended apps screen: root, backdrop, sheet, header holder, pager
 * and powered-by text, all public and set from outside.
 */
package com.quaderia.sdk.internal.ui.recommended_apps;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaderia.sdk.internal.ui.PromotionViews;
import com.quaderia.sdk.internal.views.recommended_apps.RecommendedAppsViewPager;

/**
 * Holds the views of a recommended apps screen.
 */
public final class RecommendedAppsViews {

	public TextView poweredByText;

	public PromotionViews.Holder header;

	public FrameLayout backdrop;

	public RelativeLayout sheet;

	public ViewGroup root;

	public RecommendedAppsViewPager pager;
}
