/*
 * Reports a click on a presented promotion to the core server's /promo_click endpoint. The two
 * longer constructors chain to the six-argument one and each adds one field, position or
 * videoPresented. sendClick() writes either field only when the promotion's runtime type calls for
 * it. sendClick() builds the JSON record and logs it to Analytics as a click event, then POSTs the
 * same JSON, signed, and accepts only a 204 reply; performRequest just delegates to it.
 */
package com.quaderia.sdk.internal.network.requests;

import com.quaderia.sdk.internal.analytics.Analytics;
import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.network.NetworkRequest;
import com.quaderia.sdk.internal.network.NetworkRequestException;
import com.quaderia.sdk.internal.promo.model.GridPromotion;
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

import org.json.JSONException;
import org.json.JSONObject;

public final class PromotionClickTask extends NetworkRequest {
  private static final HashSet<Long> DEPENDENCY_IDS = new HashSet<Long>();
  static {
    DEPENDENCY_IDS.add(-1L);
  }

  private final Promotion promotion;
  private final String clickUrl;
  private final long presentedTime;
  private final boolean installed;
  private final boolean cached;
  private final String breakpoint;
  /**
   * Stays 0 unless the constructor taking an int position is used; it is sent only for grid and
   * recommended-apps promotions.
   */
  private int position;
  private boolean videoPresented;
  private String tracking;

  public PromotionClickTask(String breakpoint, Promotion promotion, boolean cached, 
                            long presentedTime, boolean installed, String tracking) {
    // Uses the same -2L and dependency-id set as the register and load tasks. The badge task passes
    // -1L instead.
    super(-2L, DEPENDENCY_IDS);
    this.promotion = promotion;
    this.clickUrl = ApiConfig.getInstance().coreUrl + "/promo_click";
    this.presentedTime = presentedTime;
    this.installed = installed;
    this.breakpoint = breakpoint;
    this.cached = cached;
    this.videoPresented = false;
    this.tracking = tracking;
  }

  public PromotionClickTask(String breakpoint, Promotion promotion, boolean cached, 
                            long presentedTime, boolean installed, String tracking, int position) {
    this(breakpoint, promotion, cached, presentedTime, installed, tracking);
    this.position = position;
  }
  
  /**
   * A MediaPromotion argument followed by a boolean selects this overload; otherwise
   * videoPresented stays false.
   */
  public PromotionClickTask(String breakpoint, MediaPromotion promotion, boolean cached, 
                            long presentedTime, boolean installed, String tracking, boolean videoPresented) {
    this(breakpoint, promotion, cached, presentedTime, installed, tracking);
    this.videoPresented = videoPresented;
  }

  /**
   * Returns null on success. Throws NetworkRequestException(-1) when the JSON can't be built, (3) for any
   * status other than 204, and (-2) on an IOException.
   */
  private Void sendClick()
    throws NetworkRequestException {

    JSONObject output = new JSONObject();
    try {
      output.put("promotionTracking", promotion.getTracking());
      // The cache field is written only when cached is true, so an uncached click has no cache key
      // at all rather than a false value.
      if (cached) {
        output.put("cache", "dyn");
      }
      output.put("installed", installed);
      output.put("breakpoint", breakpoint);
      output.put("tracking", tracking);
      output.put("presentedTime", presentedTime);
      // Grid and recommended-apps promotions carry position, media promotions carry
      // videoPresented, and any other type carries neither.
      if ((promotion instanceof GridPromotion) || (promotion instanceof RecommendedAppsPromotion)) {
    	  output.put("position", position);
      } else if (promotion instanceof MediaPromotion) {
    	  output.put("videoPresented", videoPresented);
      }
    } catch (JSONException e) {
      Logger.debug("Failed to create output JSON: " + e.getMessage(), e);
      Analytics.trackError("__/error/promotions/click/other",
                         promotion.getType(), e);
      throw new NetworkRequestException(-1);
    }
    HashMap<String, String> payload = new HashMap<String, String>();
    payload.put("data", output.toString());
    // The click is tracked before any network work, so it is recorded even when the request below
    // fails.
    Analytics.track("__/promotions/click", payload, true);
    HttpURLConnection urlConnection = null;
    BufferedOutputStream out = null;
    try {
      URL requestUrl = new URL(clickUrl);
      urlConnection = HttpRequestHelper.open(requestUrl, Long.valueOf(createdAt));
      urlConnection.setDoOutput(true);
      urlConnection.setDoInput(false);
      urlConnection.setRequestMethod("POST");
      urlConnection.addRequestProperty("Content-Type", "application/json");
      // output is not changed after it is built, so each toString() call yields the same text, and
      // the signed string matches the bytes written.
      HttpRequestHelper.signRequest(urlConnection, output.toString());
      urlConnection.connect();

      out = new BufferedOutputStream(urlConnection.getOutputStream());
      out.write(output.toString().getBytes("UTF-8"));
      out.close();

      int responseCode = urlConnection.getResponseCode();
      // Any status but 204 is tracked with the status and response body and ends as code 3.
      if (responseCode != HttpURLConnection.HTTP_NO_CONTENT) {
        Analytics.trackError("__/error/promotions/click/network",
                           promotion.getType(),
                           String.valueOf(responseCode),
                           HttpRequestHelper.readResponse(urlConnection).body);
        throw new NetworkRequestException(3);
      }
      Logger.debug(
          "Signaled click of promotion with breakpoint " + breakpoint);
    } catch (IOException e) {
      Analytics.trackError("__/error/promotions/click/other",
                         promotion.getType(), e);
      Logger.debug(
          "Failed to signal presentation of promotion with key " + breakpoint, e);
      throw new NetworkRequestException(-2);
    } finally {
      // Cleanup runs on every path and swallows its own IOExceptions, so they cannot replace an
      // exception already in flight.
      try {
        if (out != null) {
          out.close();
        }
        if (urlConnection != null) {
          urlConnection.disconnect();
        }
      } catch (IOException e) { /* Ignore close/disconnect IOExceptions here. */ }
    }
    return null;
  }

  @Override
  public final int getPriority() {
    return 500;
  }

  @Override
  public final Object performRequest() throws NetworkRequestException {
    return sendClick();
  }
}
