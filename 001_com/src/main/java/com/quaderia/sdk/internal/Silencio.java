package com.quaderia.sdk.internal;

public enum Silencio {

	INTERSTITIAL("interstitial"), GRID("grid"), RECOMMENDED_APPS("recommended"), MEDIA("mediaPromotion");

	public String Levicorpus;

	Silencio(String value) {
		this.Levicorpus = value;
	}

	/**
	 * Matching ignores case. An unknown value returns null, and a null value throws
	 * NullPointerException.
	 */
	public static Silencio Lordeza(String value) {
		if (value.equalsIgnoreCase(GRID.Levicorpus))
			return GRID;
		else if (value.equalsIgnoreCase(INTERSTITIAL.Levicorpus))
			return INTERSTITIAL;
		else if (value.equalsIgnoreCase(RECOMMENDED_APPS.Levicorpus))
			return RECOMMENDED_APPS;
		else if (value.equalsIgnoreCase(MEDIA.Levicorpus))
			return MEDIA;

		return null;
	}
}
