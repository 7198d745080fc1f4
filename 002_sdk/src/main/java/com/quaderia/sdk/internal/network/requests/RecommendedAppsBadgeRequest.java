/*
 * Sends the tracking ids as a JSON array under "trackingList" in a signed POST to coreUrl plus
 * "/recommended_apps_badge". On a 200 reply it parses the body and calls succeed() before posting
 * the event. A null set sends an empty JSON object. An unparsable reply becomes code 3 and I/O
 * failures become code -2.
 */
package com.quaderia.sdk.internal.network.requests;

import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.network.NetworkRequest;
import com.quaderia.sdk.internal.network.NetworkRequestException;
import com.quaderia.sdk.internal.utils.ApiConfig;
import com.quaderia.sdk.internal.utils.HttpRequestHelper;
import com.quaderia.sdk.internal.utils.HttpResponse;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the tracking ids to the recommended-apps badge endpoint. On HTTP 200 the parsed reply goes
 * to com.quaderia.sdk.internal.EventBus wrapped in a BadgeUpdatedEvent. Any other status returns
 * null with no event.
 */
public final class RecommendedAppsBadgeRequest extends NetworkRequest {

	// Behaviour
	private static final HashSet<Long> DEPENDENCY_IDS = new HashSet<Long>();
	static {
		// Filled once at class load with the single dependency id -1.
		DEPENDENCY_IDS.add(-1L);
	}

	// Data
	private final String url;

	// Package data
	private final Set<String> trackingIds;

	public RecommendedAppsBadgeRequest(final Set<String> trackingIds) {
		super(-1L, DEPENDENCY_IDS);
		this.trackingIds = trackingIds;
		this.url = ApiConfig.getInstance().coreUrl + "/recommended_apps_badge";
	}

	@Override
	public final Object performRequest() throws NetworkRequestException {
		HttpURLConnection urlConnection = null;
		BufferedOutputStream bos = null;
		try {
			JSONObject json = null;
			final URL realUrl = new URL(url);
			// Passes the current clock time to open instead of createdAt, so the timestamp
			// reflects when the request runs, not when it was built.
			urlConnection = HttpRequestHelper.open(realUrl, System.currentTimeMillis());
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type",
					"application/json");
			json = new JSONObject();

			if (trackingIds != null) {
				JSONArray idsArray = new JSONArray();
				// The array order follows the Set's iteration order, which a HashSet does not
				// define.
				for (String id : trackingIds) {
					idsArray.put(id);
				}
				json.put("trackingList", idsArray);
			}

			// The signature covers json.toString(), the same string written to the stream below.
			HttpRequestHelper.signRequest(urlConnection, json.toString());

			urlConnection.connect();

			bos = new BufferedOutputStream(
					urlConnection.getOutputStream());
			bos.write(json.toString().getBytes("UTF-8"));
			bos.close();
			final HttpResponse response = HttpRequestHelper.readResponse(urlConnection);
			// Only 200 counts as success. Other statuses return null with no exception, unlike the
			// other requests here, which throw code 3.
			if (response.statusCode == HttpURLConnection.HTTP_OK) {
				// Replaces the request JSON with the parsed reply. A body that is not a JSON
				// object throws JSONException, which becomes code 3.
				json = new JSONObject(response.body);
				succeed();
				EventBus
				.getInstance()
				.post(
						new PromotionEvents.BadgeUpdatedEvent(
								json));
			} else {
				return null;
			}
			return null;

		} catch (JSONException e) {
			throw new NetworkRequestException(3);
		} catch (IOException e) {
			StringBuilder errorB = new StringBuilder(
					"Could not contact Promoly server: ").append(e
					.getMessage());
			Logger.debug(errorB.toString());

			throw new NetworkRequestException(-2);
		} finally {
			// Disconnects first, then closes the stream and ignores any close failure.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			try {
				if (bos != null) {
					bos.close();
				}
			} catch (final IOException e) {
			}
		}
	}

	@Override
	public final int getPriority() {
		return 500;
	}

}
