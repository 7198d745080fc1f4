package com.quaderia.sdk.internal.Flipendo.Lordeza;

import com.quaderia.sdk.internal.utils.Aparecium;
import com.quaderia.sdk.internal.utils.Obliviate;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;

/**
 * Uploads one batch to "/package" and reports the outcome to the tracker as an event. Never throws
 * and always returns null.
 */
public final class Orchideous extends com.quaderia.sdk.internal.Flipendo.Lordeza_2 {
	
	private String url;
	private com.quaderia.sdk.internal.Lordeza.Lordeza.Lordeza_2 batch;
	
	// Behaviour
	private static final HashSet<Long> DEFAULT_IDS = new HashSet<Long>();
	static {
		DEFAULT_IDS.add(-1L);
	}
	
	
	public Orchideous(final com.quaderia.sdk.internal.Lordeza.Lordeza.Lordeza_2 batch) {
		super(-2L, DEFAULT_IDS);
		this.url = Obliviate.Lordeza().Flipendo + "/package";
		this.batch = batch;
	}
	
	@Override
	public final Object Orchideous() {
		HttpURLConnection connection = null;
		BufferedOutputStream outputStream = null;
		// Fetched before the try so every branch, failures included, can report to it.
		com.quaderia.sdk.dependencies.Tergeo.Lordeza.Orchideous tracker = com.quaderia.sdk.internal.Incendio.Lordeza();
		try {
			URL realUrl = new URL(url);
			// Passes the inherited Flipendo where the other requests pass the current time.
			connection = Aparecium.Lordeza(realUrl, Flipendo);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.addRequestProperty("Content-Type", "application/json");
			Aparecium.Orchideous(connection);
			connection.connect();
			outputStream = new BufferedOutputStream(connection.getOutputStream());
			outputStream.write(batch.Lordeza().toString().getBytes("UTF-8"));
			outputStream.close();
			int responseCode = connection.getResponseCode();
			// Only 204 counts as success. Any other code, 200 included, reports a Levicorpus
			// failure event.
			if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
				tracker.Tergeo(new com.quaderia.sdk.internal.Orchideous.Lordeza_2.Tergeo(batch));
				Lordeza.Lordeza.Lordeza_2.Lordeza("Batch successfully uploaded");
			} else {
				tracker.Tergeo(new com.quaderia.sdk.internal.Orchideous.Lordeza_2.Levicorpus());
				Lordeza.Lordeza.Lordeza_2.Lordeza(new StringBuilder("Batch upload failed with response code: ").append(responseCode).toString());
			}
		} catch (MalformedURLException e) {
			tracker.Tergeo(new com.quaderia.sdk.internal.Orchideous.Lordeza_2.Levicorpus());
			Lordeza.Lordeza.Lordeza_2.Lordeza("Failed to upload batch MalformedURLException", e);
		} catch (IOException e) {
			tracker.Tergeo(new com.quaderia.sdk.internal.Orchideous.Lordeza_2.Levicorpus());
			Lordeza.Lordeza.Lordeza_2.Lordeza("Failed to batch IOException", e);
		} finally {
			try {
				// Disconnect is skipped if closing the stream throws, because both calls share one
				// try.
				if (outputStream != null) outputStream.close();
				if (connection != null) connection.disconnect();
			} catch (IOException e) {}
		}
		return null;
	}

	@Override
	public final int Levicorpus() {
		return 1500;
	}
	
	

}
