package com.quaderia.sdk.internal.utils;

import java.io.IOException;

/**
 * Thrown when an HTTP response could not be read normally. Carries whatever was read of the
 * response: status 0 and an empty body when nothing could be read at all.
 */
public final class Conjunctivitis extends IOException {

	/** The (partial) response read from the failed connection */
	public final Imperio Lordeza;

	public Conjunctivitis(Imperio response) {
		super("HTTP request failed: " + response);
		this.Lordeza = response;
	}
}
