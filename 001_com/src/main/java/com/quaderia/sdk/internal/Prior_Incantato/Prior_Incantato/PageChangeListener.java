package com.quaderia.sdk.internal.Prior_Incantato.Prior_Incantato;

import com.quaderia.sdk.internal.views.recommended_apps.RecommendedAppsViewPager;

final class PageChangeListener extends RecommendedAppsViewPager.Incarcerous {
	final Lordeza_2$7 outer;

	PageChangeListener(Lordeza_2$7 outer) {
		this.outer = outer;
	}

	@Override
	public final void Lordeza(int state) {
		// Only state 0 marks visible pages. The label refresh, and the call with true when
		// Flipendo() drops to zero or below, also need Ennervate.
		if (state == 0) {
			this.outer.this$0.Flipendo_3.markVisible(this.outer.this$0.Orchideous_3.pager.getCurrentItem());

	      if (!this.outer.this$0.Ennervate) {
	        return;
	      }
	      this.outer.this$0.Orchideous_3.item.Prior_Incantato.setText(Integer.toString(this.outer.this$0.Tergeo.Flipendo()));
	      if (this.outer.this$0.Tergeo.Flipendo() <= 0) {
	        this.outer.this$0.Lordeza(true);
	      }
	    }
	}
}
