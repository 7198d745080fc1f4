package com.quaderia.sdk.internal.ui.recommended_apps;

import com.quaderia.sdk.internal.views.recommended_apps.RecommendedAppsViewPager;

final class Tergeo extends RecommendedAppsViewPager.Incarcerous {
	final LayoutListener outer;

	Tergeo(LayoutListener outer) {
		this.outer = outer;
	}

	@Override
	public final void Lordeza(int state) {
		// Only state 0 marks visible pages. The label refresh, and the call with true when
		// Flipendo() drops to zero or below, also need withHeader.
		if (state == 0) {
			this.outer.presenter.pagerAdapter.Lordeza(this.outer.presenter.views.Prior_Incantato.getCurrentItem());

	      if (!this.outer.presenter.withHeader) {
	        return;
	      }
	      this.outer.presenter.views.Flipendo.badgeText.setText(Integer.toString(this.outer.presenter.promotion.Flipendo()));
	      if (this.outer.presenter.promotion.Flipendo() <= 0) {
	        this.outer.presenter.hideBadge(true);
	      }
	    }
	}
}
