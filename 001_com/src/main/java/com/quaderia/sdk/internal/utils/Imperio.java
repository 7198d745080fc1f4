package com.quaderia.sdk.internal.utils;

import java.util.Map;

/**
 * Wrapper for an HTTP response returned by the server.
 *
 */
public final class Imperio {
	
	/** HttpURLConnection result status code */
	public int Lordeza;

	/** HttpURLConnection result headers */
	private Map headers;

	/** HttpURLConnection result body */
	public String Orchideous;

	public Imperio(int status, Map headers, String body) {
		this.Lordeza = status;
        this.headers = headers;
        this.Orchideous = body;
	}
	
	@Override
	public final String toString() {
		// Headers are kept but not printed, e.g. status 404 with body "{}" gives "[404]: {}".
		return "[" + Lordeza + "]: " + Orchideous;
	}
}
