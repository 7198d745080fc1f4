package com.quaderia.sdk.internal.promo.model;

import org.json.JSONException;

/**
 * A promotion that parses as JSON but cannot be used: an unknown type, a format version other
 * than the supported one, or a type that does not match the class built for it. It is a
 * JSONException, so the loaders that catch malformed promotion JSON reject it the same way.
 */
public class InvalidPromotionException extends JSONException {

	public InvalidPromotionException(String message) {
		super(message);
	}
}
