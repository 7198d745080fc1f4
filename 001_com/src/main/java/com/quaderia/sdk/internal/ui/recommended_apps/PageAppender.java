/*
 * Runnable that appends one fetched page of apps to the pager adapter: it clears hasMore on the
 * last page, binds the loading view to the page's first app, then adds the apps and notifies
 * observers.
 */
package com.quaderia.sdk.internal.ui.recommended_apps;

import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;

import java.util.List;

final class PageAppender implements Runnable {

	final RecommendedAppsPagerAdapter adapter;
	final List apps;
	final RecommendedAppsPromotion promotion;

	PageAppender(RecommendedAppsPagerAdapter adapter, RecommendedAppsPromotion promotion, List apps) {
		this.adapter = adapter;
		this.promotion = promotion;
		this.apps = apps;
	}

	@Override
	public final void run() {
		// With pageCount 3, page 2 is last.
		if (this.promotion.currentPage + 1 == this.promotion.pageCount) {
			this.adapter.hasMore = false;
		}

		RecommendedAppsPromotion.RecommendedApp appToLoad = (RecommendedAppsPromotion.RecommendedApp) this.apps.get(0);
		this.adapter.activity.getBreakpoint();
		// Size is read before addAll, giving the index the first new app will take.
		this.adapter.loadingView.bind(adapter.activity, appToLoad, adapter.apps.size());

		this.adapter.apps.addAll(this.apps);
		this.adapter.observable.notifyChanged();
	}
}
