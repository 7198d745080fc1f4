/*
 * Holds the inputs for building a recommended apps screen: the context, its display density read
 * once at construction, whether a dock is shown and whether it sits at the top, and its height in
 * dp.
 */
package com.quaderia.sdk.internal.ui.recommended_apps;

import android.content.Context;

import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;

public final class RecommendedAppsViewBuilder {

	public final boolean dockAtTop;

	public final Context context;
	public final float density;
	public final boolean withDock;

	public final int dockHeightDp;

	/**
	 * The only non-final field, so the promotion can be set after construction.
	 */
	public RecommendedAppsPromotion promotion;

	public RecommendedAppsViewBuilder(Context context, boolean withDock, boolean dockAtTop, int dockHeightDp) {
		this.context = context;
		this.density = context.getResources().getDisplayMetrics().density;
		this.withDock = withDock;
		this.dockAtTop = dockAtTop;
		this.dockHeightDp = dockHeightDp;
	}
}
