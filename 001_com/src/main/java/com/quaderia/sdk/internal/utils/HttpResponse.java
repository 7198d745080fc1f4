package com.quaderia.sdk.internal.utils;

import java.util.Map;

/**
 * Wrapper for an HTTP response returned by the server.
 *
 */
public final class HttpResponse {
	
	/** HttpURLConnection result status code */
	public int statusCode;

	/** HttpURLConnection result headers */
	private Map headers;

	/** HttpURLConnection result body */
	public String body;

	public HttpResponse(int status, Map headers, String body) {
		this.statusCode = status;
        this.headers = headers;
        this.body = body;
	}
	
	@Override
	public final String toString() {
		// Headers are kept but not printed, e.g. status 404 with body "{}" gives "[404]: {}".
		return "[" + statusCode + "]: " + body;
	}
}
