package com.quaderia.sdk.internal.ui.recommended_apps;

import android.content.Context;

import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;

public final class Imperio {

	public final boolean Flipendo;

	public final Context Lordeza;
	public final float Orchideous;
	public final boolean Tergeo;

	public final int Levicorpus;

	public RecommendedAppsPromotion Prior_Incantato;

	public Imperio(Context context, boolean enabled, boolean compact, int count) {
		this.Lordeza = context;
		// Density is read once here, so a later display change is not seen; context must be
		// non-null.
		this.Orchideous = context.getResources().getDisplayMetrics().density;
		this.Tergeo = enabled;
		this.Flipendo = compact;
		this.Levicorpus = count;
	}
}
