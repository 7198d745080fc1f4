package com.quaderia.sdk.internal.utils;

import java.io.IOException;

/**
 * Thrown when an HTTP response could not be read normally. Carries whatever was read of the
 * response: status 0 and an empty body when nothing could be read at all.
 */
public final class HttpResponseException extends IOException {

	/** The (partial) response read from the failed connection */
	public final HttpResponse response;

	public HttpResponseException(HttpResponse response) {
		super("HTTP request failed: " + response);
		this.response = response;
	}
}
