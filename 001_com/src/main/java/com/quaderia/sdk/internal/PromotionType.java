/*
 * Maps promotion names to constants; fromValue compares case-insensitively, so "Grid" returns
 * GRID.
 */
package com.quaderia.sdk.internal;

public enum PromotionType {

	INTERSTITIAL("interstitial"), GRID("grid"), RECOMMENDED_APPS("recommended"), MEDIA("mediaPromotion");

	public String value;

	PromotionType(String value) {
		this.value = value;
	}

	public static PromotionType fromValue(String value) {
		if (value.equalsIgnoreCase(GRID.value))
			return GRID;
		else if (value.equalsIgnoreCase(INTERSTITIAL.value))
			return INTERSTITIAL;
		else if (value.equalsIgnoreCase(RECOMMENDED_APPS.value))
			return RECOMMENDED_APPS;
		else if (value.equalsIgnoreCase(MEDIA.value))
			return MEDIA;

		// A name matching none gives null; a null argument throws NullPointerException at the
		// first comparison.
		return null;
	}
}
