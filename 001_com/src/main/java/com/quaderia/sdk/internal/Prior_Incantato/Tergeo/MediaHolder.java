package com.quaderia.sdk.internal.Prior_Incantato.Tergeo;

import android.content.Context;

import com.quaderia.sdk.internal.promo.model.MediaPromotion;

public final class MediaHolder {

	public final Context context;
	public final float density;

    public MediaPromotion media;

    public int position;

	public MediaHolder(Context context) {
		this.context = context;
		// Density is read once at construction; media stays null until assigned.
		this.density = context.getResources().getDisplayMetrics().density;
	}
}
