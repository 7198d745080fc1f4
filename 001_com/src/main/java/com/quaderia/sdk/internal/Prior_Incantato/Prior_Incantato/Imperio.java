package com.quaderia.sdk.internal.Prior_Incantato.Prior_Incantato;

import android.content.Context;

import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;

public final class Imperio {

	public final boolean compact;

	public final Context context;
	public final float density;
	public final boolean enabled;

	public final int count;

	public RecommendedAppsPromotion promotion;

	public Imperio(Context context, boolean enabled, boolean compact, int count) {
		this.context = context;
		// Density is read once here, so a later display change is not seen; context must be
		// non-null.
		this.density = context.getResources().getDisplayMetrics().density;
		this.enabled = enabled;
		this.compact = compact;
		this.count = count;
	}
}
