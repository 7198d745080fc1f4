package com.quaderia.sdk.internal.ui.recommended_apps;

import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;

import java.util.List;

final class PageAppender implements Runnable {

	final Pack pack;
	final List apps;
	final RecommendedAppsPromotion promotion;

	PageAppender(Pack pack, RecommendedAppsPromotion promotion, List apps) {
		this.pack = pack;
		this.promotion = promotion;
		this.apps = apps;
	}

	@Override
	public final void run() {
		// Once the loaded page is the last one, the trailing loading page is dropped from the
		// count.
		if (this.promotion.currentPage + 1 == this.promotion.pageCount) {
			this.pack.hasMore = false;
		}

		// Apps must be non-empty. The index passed is the size before addAll, which is the loading
		// page's slot.
		RecommendedAppsPromotion.RecommendedApp appToLoad = (RecommendedAppsPromotion.RecommendedApp) this.apps.get(0);
		this.pack.activity.getBreakpoint();
		this.pack.loadingView.Lordeza(pack.activity, appToLoad, pack.apps.size());

		this.pack.apps.addAll(this.apps);
		this.pack.observable.notifyChanged();
	}
}
