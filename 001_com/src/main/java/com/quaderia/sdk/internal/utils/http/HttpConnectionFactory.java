/*
 * Abstract source of HttpURLConnections with one process-wide instance, created as a
 * DefaultHttpConnectionFactory on the first getInstance call; synchronized so concurrent first
 * calls share it.
 */
package com.quaderia.sdk.internal.utils.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class HttpConnectionFactory {

	private static HttpConnectionFactory instance;

	public abstract HttpURLConnection openConnection(URL url) throws IOException;

	public static synchronized HttpConnectionFactory getInstance() {
		if (instance != null) {
			return instance;
		}
		instance = new DefaultHttpConnectionFactory();
		return instance;
	}
}
