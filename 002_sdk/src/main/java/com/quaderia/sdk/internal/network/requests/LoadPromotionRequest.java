/*
 * Fetches a promotion for one breakpoint slot with a signed request that carries the current
 * session, and turns each outcome into an EventBus event keyed by getCacheKey. load opens the
 * connection, checks the status and, on success, takes breakpointSettings and an optional
 * promotion from the JSON body. It puts them into a BreakpointEvent together with weak references
 * to the activity and its application context. Each caught failure posts a
 * PromotionLoadFailedEvent and then throws a NetworkRequestException with the same code, so
 * listeners hear of it even though the caller also gets the exception.
 */
package com.quaderia.sdk.internal.network.requests;

import android.annotation.TargetApi;
import android.app.Activity;

import com.quaderia.sdk.PromotionPresentFailedReason;
import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.Session;
import com.quaderia.sdk.internal.XplodeCore;
import com.quaderia.sdk.internal.analytics.Analytics;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.network.NetworkRequest;
import com.quaderia.sdk.internal.network.NetworkRequestException;
import com.quaderia.sdk.internal.promo.model.InvalidPromotionException;
import com.quaderia.sdk.internal.utils.HttpRequestHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task that loads a promotion from the url and reports the outcome through EventBus. A 204 reports
 * no promotion, a status of 300 or more or bad input reports an error, and success passes on the
 * parsed response.
 */
public final class LoadPromotionRequest extends NetworkRequest {
    /**
     * Shared by every instance and filled once by the static block with the single id -1.
     */
    private static final HashSet DEPENDENCY_IDS = new HashSet();
    /**
     * Weak references keep a queued request from holding the activity or its context alive. They
     * are passed on unresolved in the BreakpointEvent, so the receiver must allow for them having
     * been cleared.
     */
    private final WeakReference activityRef;
    private WeakReference contextRef;
    /**
     * breakpoint and loadReason are public and can change after construction. Both feed
     * getCacheKey, equals and hashCode, so changing them while the request sits in a hash-based
     * collection breaks lookups.
     */
    public String breakpoint = null;
    private int position;
    public int loadReason;
    private String url;

    static {
        DEPENDENCY_IDS.add(Long.valueOf(-1));
    }

    @Override
    public final Object performRequest() throws NetworkRequestException {
        return load();
    }

    /**
     * Private, so callers go through the four-argument constructor, which also sets position. It
     * calls activity.getApplicationContext(), so activity must not be null.
     */
    @TargetApi(9)
    private LoadPromotionRequest(String url, Activity activity, String breakpoint) {
        super(-2L, DEPENDENCY_IDS);
        this.activityRef = new WeakReference(activity);
        this.contextRef = new WeakReference(activity.getApplicationContext());
        this.breakpoint = breakpoint;
        // loadReason is public. The position is part of the key only while it equals 2.
        this.loadReason = 2;
        this.url = url;
    }

    public LoadPromotionRequest(String url, int position, Activity activity, String breakpoint) {
        this(url, activity, breakpoint);
        this.position = position;
    }

    @Override
    public final int getPriority() {
        return 500;
    }

    public final String getCacheKey() {
        // For example, breakpoint name "home" at position 3 with loadReason 2 gives
        // "loadpromotion_home3". Any other loadReason gives "loadpromotion_home", and a null key
        // prints as "null".
        Object[] args = new Object[2];
        args[0] = this.breakpoint;
        args[1] = this.loadReason == 2 ? Integer.valueOf(this.position) : "";
        return String.format("loadpromotion_%s%s", args);
    }

    private String load() throws NetworkRequestException {
        NetworkRequestException failure;
        try {
            XplodeCore.getInstance();
            Session session = XplodeCore.getSessionManager().getSession();
            // Unlike the POST requests in this package, this open call also gets the session, and
            // no body is written. getResponseCode sends the request.
            HttpURLConnection connection = HttpRequestHelper.open(new URL(this.url), Long.valueOf(createdAt), session);
            HttpRequestHelper.signRequest(connection);
            int responseCode = connection.getResponseCode();
            String body;
            // A 204 is not an error here. It reports NO_PROMOTION and returns null without
            // throwing, so performRequest completes normally.
            if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                EventBus.getInstance().post(new PromotionEvents.PromotionPresentFailedEvent(getCacheKey(), PromotionPresentFailedReason.NO_PROMOTION));
                return null;
            } else if (responseCode >= 300) {
                String errorBody = HttpRequestHelper.readResponse(connection).body;
                Analytics.trackError("__/error/promotions/load/network", this.breakpoint, String.valueOf(responseCode), errorBody);
                EventBus.getInstance().post(new PromotionEvents.PromotionLoadFailedEvent(getCacheKey(), 3, ""));
                throw new NetworkRequestException(3);
            } else {
                body = HttpRequestHelper.readResponse(connection).body;
                JSONObject jsonResponse = new JSONObject(body);
                // getString throws JSONException when breakpointSettings is missing, which sends
                // control to the JSONException branch. promotion is optional and stays null when
                // absent.
                String breakpointSettings = jsonResponse.getString("breakpointSettings");
                String promotion = null;
                if (jsonResponse.has("promotion")) {
                    promotion = jsonResponse.getString("promotion");
                }
                // Passes both the composed key and the raw breakpoint name.
                EventBus.getInstance().post(new PromotionEvents.BreakpointEvent(this.loadReason, this.contextRef, this.activityRef, getCacheKey(), this.breakpoint, breakpointSettings, promotion));
                // The raw body becomes the request's result after the event has been posted.
                return body;
            }
        } catch (InvalidPromotionException e) {
            // Here the exception message, not the breakpoint, is sent as the error context.
            Analytics.trackError("__/error/promotions/load/other", e.getMessage(), e);
            Logger.debug("Received invalid promotion: " + e.getMessage());
            EventBus.getInstance().post(new PromotionEvents.PromotionLoadFailedEvent(getCacheKey(), 3, ""));
            failure = new NetworkRequestException(3);
            throw failure;
        } catch (IllegalArgumentException e) {
            Analytics.trackError("__/error/promotions/load/other", this.breakpoint, e);
            Logger.debug("Network request failed!", e);
            EventBus.getInstance().post(new PromotionEvents.PromotionLoadFailedEvent(getCacheKey(), 3, ""));
            failure = new NetworkRequestException(3);
            throw failure;
        } catch (MalformedURLException e) {
            // A malformed url gets code -1 and, unlike the other branches, is neither logged nor
            // tracked.
            EventBus.getInstance().post(new PromotionEvents.PromotionLoadFailedEvent(getCacheKey(), -1, ""));
            failure = new NetworkRequestException(-1);
            throw failure;
        } catch (NetworkRequestException e) {
            // Passes on the exception from the status check unchanged, keeping its code 3 and the
            // single failure event already posted.
            throw e;
        } catch (IOException e) {
            Analytics.trackError("__/error/promotions/load/other", this.breakpoint, e);
            EventBus.getInstance().post(new PromotionEvents.PromotionLoadFailedEvent(getCacheKey(), -2, ""));
            failure = new NetworkRequestException(-2);
            throw failure;
        } catch (JSONException e) {
            // Also reached when breakpointSettings is missing. It is only logged, not tracked.
            Logger.debug("Malformed JSON", e);
            EventBus.getInstance().post(new PromotionEvents.PromotionLoadFailedEvent(getCacheKey(), 3, ""));
            failure = new NetworkRequestException(3);
            throw failure;
        }
    }

    /**
     * Compares position, loadReason, breakpoint name and url, but not the activity references. Requests
     * for the same slot from different activities are therefore equal.
     */
    @Override
    public final boolean equals(Object o) {
        boolean sameUrl = true;
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LoadPromotionRequest request = (LoadPromotionRequest) o;
        if (this.position != request.position) {
            return false;
        }
        if (this.loadReason != request.loadReason) {
            return false;
        }
        if (this.breakpoint == null ? request.breakpoint != null : !this.breakpoint.equals(request.breakpoint)) {
            return false;
        }
        // url is compared null-safely, so two null urls count as equal.
        if (this.url != null) {
            sameUrl = this.url.equals(request.url);
        } else if (request.url != null) {
            sameUrl = false;
        }
        return sameUrl;
    }

    @Override
    public final int hashCode() {
        // Uses the same four fields as equals, so equal requests hash alike. For example,
        // loadReason 2 with a null breakpoint, a null url and position 3 gives 31*2 = 62, then
        // 31*62 = 1922, then 31*1922 + 3 = 59585.
        return (31 * ((31 * ((31 * this.loadReason) + (this.breakpoint != null ? this.breakpoint.hashCode() : 0))) + (this.url != null ? this.url.hashCode() : 0))) + this.position;
    }
}
