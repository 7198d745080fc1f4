package com.quaderia.sdk.internal.ui.media;

import android.content.Context;

import com.quaderia.sdk.internal.promo.model.MediaPromotion;

public final class MediaHolder {

	public final Context context;
	public final float density;

    public MediaPromotion promotion;

    public int orientation;

	public MediaHolder(Context context) {
		this.context = context;
		// Density is read once at construction; promotion stays null until assigned.
		this.density = context.getResources().getDisplayMetrics().density;
	}
}
