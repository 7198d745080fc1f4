package com.quaderia.sdk.internal.ui.media;

import android.content.Context;

import com.quaderia.sdk.internal.promo.model.MediaPromotion;

public final class Lordeza_2 {

	public final Context Lordeza;
	public final float Orchideous;

    public MediaPromotion Tergeo;

    public int Flipendo;

	public Lordeza_2(Context context) {
		this.Lordeza = context;
		// Density is read once at construction; media stays null until assigned.
		this.Orchideous = context.getResources().getDisplayMetrics().density;
	}
}
