package com.quaderia.sdk.internal.utils.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class Lordeza_2 {

	private static Lordeza_2 instance;

	public abstract HttpURLConnection Lordeza(URL url) throws IOException;

	/**
	 * Created on the first call and reused after that. Synchronized so concurrent first calls
	 * share one instance.
	 */
	public static synchronized Lordeza_2 Lordeza() {
		if (instance != null) {
			return instance;
		}
		instance = new Orchideous();
		return instance;
	}
}
