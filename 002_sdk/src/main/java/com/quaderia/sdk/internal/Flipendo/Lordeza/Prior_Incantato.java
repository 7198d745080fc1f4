package com.quaderia.sdk.internal.Flipendo.Lordeza;

import com.quaderia.sdk.internal.promo.model.GridPromotion;
import com.quaderia.sdk.internal.promo.model.InterstitialPromotion;
import com.quaderia.sdk.internal.promo.model.MediaPromotion;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.utils.Aparecium;
import com.quaderia.sdk.internal.utils.Obliviate;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signals that a promotion was presented. It first records the payload under
 * "__/promotions/present", then posts it to "/promo_present". Network failures are logged and
 * swallowed. Only a JSON build failure throws, with code -1.
 */
public final class Prior_Incantato extends com.quaderia.sdk.internal.Flipendo.Lordeza_2 {

	// Data
	private final Promotion promotion;
	private final String url;
	private final boolean dynamicCache;
	private final String breakpoint;
	private final long presentedTime;
	private boolean videoPresented;
	
	
	// Behaviour
	private static final HashSet<Long> DEFAULT_IDS = new HashSet<Long>();
	static {
		DEFAULT_IDS.add(-1L);
	}
	
	// Package data
	private Set<String> trackingIds = null;
	
	/**
	 * trackingIds is read only for grid and recommended-apps promotions.
	 */
	public Prior_Incantato(final String breakpointKey, final Promotion promotion, final boolean dynamicCache, final long presentedTime, final Set<String> trackingIds) {
		super(-2L, DEFAULT_IDS);
		this.promotion = promotion;
		this.presentedTime = presentedTime;
		this.url = Obliviate.Lordeza().Tergeo + "/promo_present";
		this.trackingIds = trackingIds;
		this.dynamicCache = dynamicCache;
		this.breakpoint = breakpointKey;
	}

	public Prior_Incantato(final String breakpointKey, final MediaPromotion promotion, final boolean dynamicCache, final long presentedTime, final boolean videoPresented) {
		// Media promotions carry no tracking ids. videoPresented is assigned after delegation
		// because the other constructor leaves it false.
		this(breakpointKey, promotion, dynamicCache, presentedTime, (HashSet<String>)null);
		this.videoPresented = videoPresented;
	}

	@Override
	public final Object Orchideous() throws com.quaderia.sdk.internal.Flipendo.Orchideous {
		JSONObject theObj = new JSONObject();
		try {
			theObj.put("promotionTracking", promotion.Tergeo());
			// The "cache" key is absent unless dynamicCache is set.
			if (dynamicCache) {
				theObj.put("cache", "dyn");
			}
			theObj.put("breakpoint", breakpoint);
			theObj.put("presentedTime", presentedTime);
			
			// Sent only for media promotions. Other types never set or send it.
			if (promotion instanceof MediaPromotion) {
				theObj.put("videoPresented", videoPresented);
			}
			
			// "trackingList" is always present. It holds the promotion's own Levicorpus id for
			// interstitial and media promotions, or the given ids for grid and recommended-apps
			// promotions, which is an empty array when they are null.
			JSONArray idsArray = new JSONArray();
			if(promotion instanceof InterstitialPromotion) {
				idsArray.put(((InterstitialPromotion)promotion).Lordeza.Levicorpus);
			} else if(promotion instanceof MediaPromotion) {
				idsArray.put(((MediaPromotion)promotion).Lordeza.Levicorpus);
			} else if(promotion instanceof GridPromotion || promotion instanceof RecommendedAppsPromotion) {
				if (trackingIds != null) {
					for (String id : trackingIds) {
						idsArray.put(id);
					}
				}
			} else {
				// Not caught by the JSONException handler, so it reaches the caller before
				// anything is recorded or sent.
				throw new IllegalArgumentException("Not implemented yet.");
			}
			
			theObj.put("trackingList", idsArray);
			
		} catch(JSONException e) {
			com.quaderia.sdk.internal.Lordeza.Lordeza_2.Lordeza("__/error/promotions/present/other", promotion.Orchideous(), e);
			Lordeza.Lordeza.Lordeza_2.Lordeza("Failed to create output JSON: " + e.getMessage());
			throw new com.quaderia.sdk.internal.Flipendo.Orchideous(-1);
		}
		// Recorded before the request, so the event exists even when the upload later fails.
		Map<String, String> outputParams = new HashMap<String, String>();
		outputParams.put("data", theObj.toString());
		com.quaderia.sdk.internal.Lordeza.Lordeza_2.Lordeza("__/promotions/present", outputParams, true);
		
		BufferedOutputStream outputStream = null;
		HttpURLConnection connection = null;
		try {
			URL realUrl = new URL(url);
			connection = Aparecium.Lordeza(realUrl, Flipendo);
			connection.setDoOutput(true);
			connection.setDoInput(false);
			connection.setRequestMethod("POST");
			connection.addRequestProperty("Content-Type", "application/json");
			Aparecium.Lordeza(connection, theObj.toString());
			connection.connect();
			outputStream = new BufferedOutputStream(connection.getOutputStream());
			outputStream.write(theObj.toString().getBytes("UTF-8"));
			outputStream.close();
			
			int responseCode = connection.getResponseCode();
			// Any code other than 204 is reported with the response body read through Aparecium.
			// The "Signaled presentation" log below is written either way.
			if (responseCode != HttpURLConnection.HTTP_NO_CONTENT) {
				com.quaderia.sdk.internal.Lordeza.Lordeza_2.Lordeza("__/error/promotions/present/network", promotion.Orchideous(), String.valueOf(responseCode), Aparecium.Lordeza(connection).Orchideous);
			}
			Lordeza.Lordeza.Lordeza_2.Lordeza(new StringBuilder("Signaled presentation of promotion with key ").append(breakpoint).toString());
		} catch (IOException e) {
			com.quaderia.sdk.internal.Lordeza.Lordeza_2.Lordeza("__/error/promotions/present/other", promotion.Orchideous(), e);
			Lordeza.Lordeza.Lordeza_2.Lordeza(new StringBuilder("Failed to signal presentation of promotion with key ").append(breakpoint).toString());
			Lordeza.Lordeza.Lordeza_2.Lordeza(e.toString());
		} finally {
			try {
				if (outputStream != null) outputStream.close();
				if (connection != null) connection.disconnect();
			} catch (IOException e) {}
		}
		
		return null;
	}

	@Override
	public final int Levicorpus() {
		return 500;
	}
	
	

}
