/*
 * Opens URL connections. URLs starting with either of two backend https prefixes get the SDK's SSL
 * socket factory, created on first use and kept in the instance, while every other URL gets the
 * platform's default connection.
 */
package com.quaderia.sdk.internal.utils.http;

import com.quaderia.sdk.internal.utils.SslSocketFactories;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public final class DefaultHttpConnectionFactory extends HttpConnectionFactory {
	private SSLSocketFactory sslSocketFactory;

	@Override
	public final HttpURLConnection openConnection(final URL url) throws IOException {
		HttpURLConnection connection;

		// Own backend hosts get the SDK's socket factory
		if (url.toString().startsWith("https://api.vendor.example") || url.toString().startsWith("https://analytics.backend.vendor.example")) {
			connection = (HttpsURLConnection) url.openConnection();

			// If creation returns null the field stays null, so this request fails with an
			// IOException and the next one tries again.
			if (this.sslSocketFactory == null) {
				this.sslSocketFactory = SslSocketFactories.getSocketFactory();
				if (this.sslSocketFactory == null) {
					throw new IOException("Could not create SSL socket factory!");
				}
			}
			((HttpsURLConnection) connection).setSSLSocketFactory(this.sslSocketFactory);
		} else {
			connection = (HttpURLConnection) url.openConnection();
		}
		return connection;
	}
}
