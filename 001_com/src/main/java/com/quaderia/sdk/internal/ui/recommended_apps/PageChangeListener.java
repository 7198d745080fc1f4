package com.quaderia.sdk.internal.ui.recommended_apps;

import com.quaderia.sdk.internal.views.recommended_apps.RecommendedAppsViewPager;

final class PageChangeListener extends RecommendedAppsViewPager.SimplePageChangeListener {
	final LayoutListener outer;

	PageChangeListener(LayoutListener outer) {
		this.outer = outer;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		// Only state 0 marks visible pages. The label refresh, and the call with true when
		// getUnreadCount() drops to zero or below, also need withHeader.
		if (state == 0) {
			this.outer.presenter.pagerAdapter.markVisible(this.outer.presenter.views.pager.getCurrentItem());

	      if (!this.outer.presenter.withHeader) {
	        return;
	      }
	      this.outer.presenter.views.header.badgeText.setText(Integer.toString(this.outer.presenter.promotion.getUnreadCount()));
	      if (this.outer.presenter.promotion.getUnreadCount() <= 0) {
	        this.outer.presenter.hideBadge(true);
	      }
	    }
	}
}
