/*
 * Posts one EventBatch as JSON to the analytics URL and reports the outcome on the event bus, not
 * through the return value, which is always null. A 204 reply posts BatchUploadedEvent with the
 * batch. Any other status, a malformed URL or an I/O failure posts BatchUploadFailedEvent instead.
 */
package com.quaderia.sdk.internal.network.requests;

import com.quaderia.sdk.dependencies.squareup.otto.Bus;
import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.analytics.batch.EventBatch;
import com.quaderia.sdk.internal.events.AnalyticsEvents;
import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.network.NetworkRequest;
import com.quaderia.sdk.internal.utils.ApiConfig;
import com.quaderia.sdk.internal.utils.HttpRequestHelper;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;

/**
 * Uploads a batch of records to the server.
 */
public final class BatchUploadRequest extends NetworkRequest {

	/**
	 * Shared by every upload. The static block below adds -1L to it before any instance is built.
	 */
	private static final HashSet<Long> DEPENDENCY_IDS = new HashSet<Long>();

	private EventBatch batch;

	private String uploadUrl;

	static {
		DEPENDENCY_IDS.add(-1L);
	}

	/**
	 * The upload address is fixed at construction: the ApiConfig base plus "/package".
	 */
	public BatchUploadRequest(EventBatch batch) {
		super(-2L, DEPENDENCY_IDS);
		this.batch = batch;
		this.uploadUrl = ApiConfig.getInstance().analyticsUrl
				+ "/package";
	}

	@Override
	public final Object performRequest() {
		HttpURLConnection conn = null;
		BufferedOutputStream out = null;

		final Bus bus = EventBus
				.getInstance();

		try {
			final URL uploadUrlObj = new URL(uploadUrl);

			// Opens the connection with the request's createdAt time, where the app-start request
			// uses the current clock.
			conn = HttpRequestHelper.open(uploadUrlObj,
					Long.valueOf(createdAt));
			conn.setDoOutput(true);

			conn.setRequestMethod("POST");
			conn.addRequestProperty("Content-Type", "application/json");
			HttpRequestHelper.signRequest(conn);

			conn.connect();

			out = new BufferedOutputStream(conn.getOutputStream());
			out.write(batch.toJson().toString()
					.getBytes("UTF-8"));
			out.close();

			int responseCode = conn.getResponseCode();
			// Only 204 counts as success; even a 200 posts the failure event.
			if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
				bus.post(new AnalyticsEvents.BatchUploadedEvent(
						batch));
				Logger.debug("Batch successfully uploaded");
			} else {
				bus.post(new AnalyticsEvents.BatchUploadFailedEvent());
				Logger
						.debug("Batch upload failed with response code: "
								+ responseCode);
			}

		} catch (MalformedURLException e) {
			bus.post(new AnalyticsEvents.BatchUploadFailedEvent());
			Logger.debug(
					"Failed to upload batch MalformedURLException", e);
		} catch (IOException e) {
			bus.post(new AnalyticsEvents.BatchUploadFailedEvent());
			Logger.debug("Failed to batch IOException", e);
		} finally {
			// Runs on every path. An IOException from close is swallowed, so it cannot change the
			// outcome already posted to the bus.
			try {
				if (out != null) {
					out.close();
				}

				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException ignore) {
			}
		}

		return null;
	}

	@Override
	public final int getPriority() {
		return 1500;
	}
}
