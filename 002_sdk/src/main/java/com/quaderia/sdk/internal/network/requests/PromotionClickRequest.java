/*
 * Reports a promotion click. sendClick builds a JSON payload from the promotion's tracking value
 * and the click context, records it through Analytics.track under "__/promotions/click", then
 * POSTs the same JSON, signed, to coreUrl plus "/promo_click". The promotion's runtime type
 * decides one extra field: grid and recommended-apps promotions add the slot position, media
 * promotions add whether video was shown, and other types add neither. Only HTTP 204 counts as
 * success. Failures are tracked and thrown as NetworkRequestException: -1 for building the JSON, 3
 * for an unexpected status and -2 for I/O.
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PromotionClickRequest extends NetworkRequest {
    /**
     * Shared by every instance and filled once by the static block with the single id -1.
     */
    private static final HashSet DEPENDENCY_IDS = new HashSet();
    private final String breakpoint;
    private final String clickUrl;
    private final boolean dynamicCache;
    private final boolean installed;
    private int position;
    private final Promotion promotion;
    private final long presentedTime;
    private String tracking;
    private boolean videoPresented;

    static {
        DEPENDENCY_IDS.add(Long.valueOf(-1));
    }

    @Override
    public final Object performRequest() throws NetworkRequestException {
        return sendClick();
    }

    /**
     * Base constructor, where position stays 0 and videoPresented stays false unless an overload
     * below sets them.
     */
    public PromotionClickRequest(String breakpoint, Promotion promotion, boolean dynamicCache, long presentedTime, boolean installed, String tracking) {
        super(-2L, DEPENDENCY_IDS);
        this.promotion = promotion;
        this.clickUrl = ApiConfig.getInstance().coreUrl + "/promo_click";
        this.presentedTime = presentedTime;
        this.installed = installed;
        this.breakpoint = breakpoint;
        this.dynamicCache = dynamicCache;
        this.videoPresented = false;
        this.tracking = tracking;
    }

    /**
     * Meant for grid and recommended-apps promotions, the only types whose position sendClick
     * sends.
     */
    public PromotionClickRequest(String breakpoint, Promotion promotion, boolean dynamicCache, long presentedTime, boolean installed, String tracking, int position) {
        this(breakpoint, promotion, dynamicCache, presentedTime, installed, tracking);
        this.position = position;
    }

    /**
     * Accepts only a MediaPromotion, the one type for which sendClick sends videoPresented.
     */
    public PromotionClickRequest(String breakpoint, MediaPromotion promotion, boolean dynamicCache, long presentedTime, boolean installed, String tracking, boolean videoPresented) {
        this(breakpoint, promotion, dynamicCache, presentedTime, installed, tracking);
        this.videoPresented = videoPresented;
    }

    @Override
    public final int getPriority() {
        return 500;
    }

    private Void sendClick() throws NetworkRequestException {
        JSONObject output = new JSONObject();
        try {
            output.put("promotionTracking", this.promotion.getTracking());
            if (this.dynamicCache) {
                // The "cache" key is present only for dynamic caching and is omitted rather than
                // sent with another value.
                output.put("cache", "dyn");
            }
            output.put("installed", this.installed);
            output.put("breakpoint", this.breakpoint);
            // In org.json, put with a null value removes the key, so a null tracking or breakpoint
            // is left out of the payload instead of being sent as null.
            output.put("tracking", this.tracking);
            output.put("presentedTime", this.presentedTime);
            if ((this.promotion instanceof GridPromotion) || (this.promotion instanceof RecommendedAppsPromotion)) {
                output.put("position", this.position);
            } else if (this.promotion instanceof MediaPromotion) {
                output.put("videoPresented", this.videoPresented);
            }
        } catch (JSONException e) {
            Logger.debug("Failed to create output JSON: " + e.getMessage(), e);
            Analytics.trackError("__/error/promotions/click/other", this.promotion.getType(), e);
            throw new NetworkRequestException(-1);
        }
        Map<String, Object> params = new HashMap();
        params.put("data", output.toString());
        // The click is tracked before the network call, so it is recorded even when the POST below
        // fails.
        Analytics.track("__/promotions/click", params, true);
        BufferedOutputStream os = null;
        HttpURLConnection httpConnection = null;
        try {
            httpConnection = HttpRequestHelper.open(new URL(this.clickUrl), Long.valueOf(createdAt));
            httpConnection.setDoOutput(true);
            httpConnection.setDoInput(false);
            httpConnection.setRequestMethod("POST");
            httpConnection.addRequestProperty("Content-Type", "application/json");
            // The signature covers output.toString(), the same string written below, so the two
            // must stay identical.
            HttpRequestHelper.signRequest(httpConnection, output.toString());
            httpConnection.connect();
            os = new BufferedOutputStream(httpConnection.getOutputStream());
            os.write(output.toString().getBytes("UTF-8"));
            os.close();
            int responseCode = httpConnection.getResponseCode();
            // Any status other than 204 fails with code 3, and the response body is tracked along
            // with the promotion type.
            if (responseCode != HttpURLConnection.HTTP_NO_CONTENT) {
                Analytics.trackError("__/error/promotions/click/network", this.promotion.getType(), String.valueOf(responseCode), HttpRequestHelper.readResponse(httpConnection).body);
                throw new NetworkRequestException(3);
            }
            Logger.debug("Signaled click of promotion with breakpoint " + this.breakpoint);
            return null;
        } catch (IOException e) {
            Analytics.trackError("__/error/promotions/click/other", this.promotion.getType(), e);
            Logger.debug("Failed to signal presentation of promotion with key " + this.breakpoint, e);
            throw new NetworkRequestException(-2);
        } finally {
            // Release the stream and connection; errors while closing are ignored
            try {
                if (os != null) {
                    os.close();
                }
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            } catch (IOException e) {
            }
        }
    }
}
