/*
 * Reports that a promotion was shown. present builds a JSON record with the promotion's tracking
 * value, the breakpoint key, the time it was shown, an optional dynamic-cache marker and a list of
 * tracking strings. It logs that record through Analytics.track, then POSTs the same JSON, signed,
 * to the core URL's promo_present path. The tracking list depends on the promotion class:
 * interstitial and media promotions contribute their target's tracking, while grid and
 * recommended-apps promotions contribute the caller's trackingSet. Failures are reported through
 * Analytics.trackError under a present/other or present/network key.
 */
package com.quaderia.sdk.internal.network.requests;

import com.quaderia.sdk.internal.analytics.Analytics;
import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.network.NetworkRequest;
import com.quaderia.sdk.internal.network.NetworkRequestException;
import com.quaderia.sdk.internal.promo.model.GridPromotion;
import com.quaderia.sdk.internal.promo.model.InterstitialPromotion;
import com.quaderia.sdk.internal.promo.model.MediaPromotion;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.utils.ApiConfig;
import com.quaderia.sdk.internal.utils.HttpRequestHelper;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notifies the back-end that a promotion was displayed.
 */
public final class PromotionPresentRequest extends NetworkRequest {

	private final Promotion promotion;

	/**
	 * When true, the payload gets "cache":"dyn". When false, the key is left out rather than sent
	 * as false.
	 */
	private final boolean dynamicCache;

	/**
	 * The key given to the constructor. It is sent as "breakpoint" and appears in the log lines.
	 */
	private final String breakpoint;

	private final long presentedTime;

	/**
	 * Set only by the MediaPromotion constructor and false otherwise. It is sent only when the
	 * promotion is a MediaPromotion.
	 */
	private boolean videoPresented;

	/**
	 * Read only for grid and recommended-apps promotions; for those, a null set gives an empty
	 * trackingList.
	 */
	private Set<String> trackingSet = null;

	private final String presentUrl;

	/**
	 * Shared by every instance and filled with -1L in the static block, the same as the upload and
	 * media requests.
	 */
	private static final HashSet<Long> DEPENDENCY_IDS = new HashSet<Long>();

	static {
		DEPENDENCY_IDS.add(-1L);
	}

	public PromotionPresentRequest(String key, Promotion promotion,
			boolean dynamicCache, long presentedTime,
			Set<String> trackingSet) {
		super(-2L, DEPENDENCY_IDS);
		this.promotion = promotion;
		this.presentedTime = presentedTime;
		this.presentUrl = ApiConfig.getInstance().coreUrl
				+ "/promo_present";
		this.trackingSet = trackingSet;
		this.dynamicCache = dynamicCache;
		this.breakpoint = key;
	}

	public PromotionPresentRequest(String key, MediaPromotion promotion,
			boolean dynamicCache, long presentedTime,
			boolean videoPresented) {
		// Passes a null trackingSet, which a media promotion never reads, then sets the flag that
		// the other constructor leaves false.
		this(key, promotion, dynamicCache, presentedTime, null);
		this.videoPresented = videoPresented;
	}

	/**
	 * Builds the payload, logs it as an event, then POSTs it. A JSON failure throws
	 * NetworkRequestException(-1). A network failure or a status other than 204 is only reported, and the
	 * method returns null.
	 */
	private Void present() throws NetworkRequestException {
		JSONObject presentDataObj = new JSONObject();
		try {
			presentDataObj.put("promotionTracking", promotion.getTracking());

			if (dynamicCache) {
				presentDataObj.put("cache", "dyn");
			}

			presentDataObj.put("breakpoint", breakpoint);
			presentDataObj.put("presentedTime", presentedTime);

			if (promotion instanceof MediaPromotion) {
				presentDataObj.put("videoPresented", videoPresented);
			}

			JSONArray trackList = new JSONArray();
			if (promotion instanceof InterstitialPromotion) {
				InterstitialPromotion ip = (InterstitialPromotion) promotion;
				trackList.put(ip.target.tracking);
			} else if (promotion instanceof MediaPromotion) {
				MediaPromotion mp = (MediaPromotion) promotion;
				trackList.put(mp.target.tracking);
			} else if (promotion instanceof GridPromotion
					|| promotion instanceof RecommendedAppsPromotion) {
				if (trackingSet != null) {
					for (Iterator<String> it = trackingSet.iterator(); it.hasNext();) {
						String t = it.next();
						trackList.put(t);
					}
				}
			} else {
				// Any other promotion class throws IllegalArgumentException. That is not a
				// JSONException, so it leaves present without passing through the error tracking
				// below.
				throw new IllegalArgumentException("Not implemented yet.");
			}

			presentDataObj.put("trackingList", trackList);

		} catch (JSONException e) {
			// A JSON error stops the method before anything is tracked or sent, and it ends as
			// NetworkRequestException(-1).
			Analytics
					.trackError(
							"__/error/promotions/present/other",
							promotion.getType(), e);
			Logger.debug("Failed to create output JSON: "
					+ e.getMessage());
			throw new NetworkRequestException(-1);
		}

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("data", presentDataObj.toString());
		// Tracked before the POST, so this record exists even when the network call below fails.
		Analytics.track(
				"__/promotions/present", param, true);

		BufferedOutputStream out = null;
		HttpURLConnection con = null;
		try {
			final URL endpoint = new URL(presentUrl);
			// Like the batch upload, the connection uses the request's createdAt time.
			con = HttpRequestHelper.open(endpoint,
					Long.valueOf(createdAt));

			con.setDoOutput(true);
			con.setDoInput(false);

			con.setRequestMethod("POST");
			con.addRequestProperty("Content-Type", "application/json");
			// The signature covers the same JSON text that is written below, because the object
			// does not change between the two toString calls.
			HttpRequestHelper.signRequest(con,
					presentDataObj.toString());

			con.connect();
			out = new BufferedOutputStream(con.getOutputStream());
			out.write(presentDataObj.toString().getBytes("UTF-8"));
			out.close();

			final int responseCode = con.getResponseCode();
			// Only 204 is success. Any other code is tracked with its status and response body,
			// and the method still logs the signal and returns normally.
			if (responseCode != HttpURLConnection.HTTP_NO_CONTENT) {
				Analytics
						.trackError(
								"__/error/promotions/present/network",
								promotion.getType(),
								String.valueOf(responseCode),
								HttpRequestHelper
										.readResponse(
												con).body);
			}

			Logger.debug("Signaled presentation of promotion with key "
					+ breakpoint);

		} catch (IOException e) {
			// I/O failures, including a malformed URL, are only tracked and logged; unlike JSON
			// failures, they do not throw.
			Analytics
					.trackError(
							"__/error/promotions/present/other",
							promotion.getType(), e);
			Logger.debug(
					"Failed to signal presentation of promotion with key "
							+ breakpoint);
			Logger.debug(e.toString());
		} finally {
			try {
				if (out != null) {
					out.close();
				}

				if (con != null) {
					con.disconnect();
				}
			} catch (IOException ignore) {
			}
		}

		return null;
	}

	@Override
	public final int getPriority() {
		// Matches the app-start and media requests; the batch upload returns 1500.
		return 500;
	}

	@Override
	public final Object performRequest() throws NetworkRequestException {
		return present();
	}
}
