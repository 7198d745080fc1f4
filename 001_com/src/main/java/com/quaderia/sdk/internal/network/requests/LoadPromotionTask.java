/*
 * Fetches a promotion for one placement from a caller-given URL, using a signed request tied to
 * the current session, and reports the outcome through events. A 204 reply posts a
 * PromotionPresentFailedEvent with NO_PROMOTION and returns null. Any other failure posts a
 * PromotionLoadFailedEvent and throws a NetworkRequestException with the same code. On success it
 * posts a BreakpointEvent carrying the breakpoint settings, the optional promotion string and weak
 * references to the activity and its application context. Every event is keyed by getCacheKey(),
 * and equals and hashCode use the same identifying fields plus the URL.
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
import com.quaderia.sdk.internal.utils.HttpResponse;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoadPromotionTask extends NetworkRequest {

  private static final HashSet<Long> DEPENDENCY_IDS = new HashSet<Long>();

  static {
    DEPENDENCY_IDS.add(-1L);
  }

  /**
   * Public and mutable; placement and kind feed getCacheKey(), equals() and hashCode(), so
   * changing either after construction changes the task's key and identity.
   */
  public String placement = null;
  public int kind;
  private String url;
  private int position;
  /**
   * Held only weakly, so a queued task does not by itself keep the activity or context reachable;
   * whoever receives the event may find them cleared.
   */
  private final WeakReference activityRef;
  private WeakReference contextRef;

  public LoadPromotionTask(String url, int position, Activity activity, String placement) {
    this(url, activity, placement);
    this.position = position;
  }

  @TargetApi(9)
  private LoadPromotionTask(String url, Activity activity, String placement) {
    super(-2L, DEPENDENCY_IDS);
    this.activityRef = new WeakReference(activity);
    // The activity must be non-null because its application context is read here. kind always
    // starts as 2, which puts position into the cache key.
    this.contextRef = new WeakReference(activity.getApplicationContext());
    this.placement = placement;
    this.kind = 2;
    this.url = url;
  }

  /** Returns the full response body, or null when no promotion is available. */
  @SneakyThrows
  private String requestPromotion() {
    String promotionJson = null;
    try {
      HttpURLConnection urlConnection = null;
      XplodeCore.getInstance();
      Session session =
          XplodeCore.getSessionManager().getSession();
      urlConnection = HttpRequestHelper.open(new URL(url), Long.valueOf(createdAt),
                                 session);
      HttpRequestHelper.signRequest(urlConnection);
      int responseCode = urlConnection.getResponseCode();
      if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
        EventBus.getInstance().post(new PromotionEvents.PromotionPresentFailedEvent(getCacheKey(),
            PromotionPresentFailedReason.NO_PROMOTION));
        return null;
      }
      // Any status of 300 or more is a load failure: the error body goes to Analytics, and
      // listeners get a failed event with code 3 before the matching exception is thrown.
      if (responseCode >= 300) {
        HttpResponse error = HttpRequestHelper.readResponse(urlConnection);
        Analytics.trackError("__/error/promotions/load/network",
                           placement, String.valueOf(responseCode), error.body);
        EventBus.getInstance().post(new PromotionEvents.PromotionLoadFailedEvent(getCacheKey(), 3, ""));
        throw new NetworkRequestException(3);
      }

      HttpResponse data = HttpRequestHelper.readResponse(urlConnection);
      promotionJson = data.body;

      JSONObject jsonObject = new JSONObject(promotionJson);
      // breakpointSettings is required, because a missing key makes getString throw JSONException,
      // which is handled below as code 3. promotion is optional and stays null when absent.
      String breakpointSettings = jsonObject.getString("breakpointSettings");
      String promotion = null;
      if (jsonObject.has("promotion")) {
        promotion = jsonObject.getString("promotion");
      }
      PromotionEvents.BreakpointEvent breakpointEvent =
          new PromotionEvents.BreakpointEvent(kind, contextRef, activityRef, getCacheKey(),
              placement, breakpointSettings, promotion);
      EventBus.getInstance().post(breakpointEvent);
    } catch (InvalidPromotionException e) {
      Analytics.trackError("__/error/promotions/load/other",
                         e.getMessage(), e);
      Logger.debug("Received invalid promotion: " + e.getMessage());
      EventBus.getInstance().post(new PromotionEvents.PromotionLoadFailedEvent(getCacheKey(), 3, ""));
      throw new NetworkRequestException(3);

    } catch (IllegalArgumentException iae) {
      Analytics.trackError("__/error/promotions/load/other",
                         placement, iae);
      Logger.debug("Network request failed!", iae);
      
      EventBus.getInstance().post(new PromotionEvents.PromotionLoadFailedEvent(getCacheKey(), 3, ""));
      throw new NetworkRequestException(3);
    } catch (MalformedURLException e) {
      EventBus.getInstance().post(new PromotionEvents.PromotionLoadFailedEvent(getCacheKey(), -1, ""));
      throw new NetworkRequestException(-1);
    } catch (NetworkRequestException e) {
      throw e;
    } catch (IOException e) {
      Analytics.trackError("__/error/promotions/load/other",
                         placement, e);
      EventBus.getInstance().post(new PromotionEvents.PromotionLoadFailedEvent(getCacheKey(), -2, ""));
      throw new NetworkRequestException(-2);
    } catch (JSONException e) {
      Logger.debug("Malformed JSON", e);
      EventBus.getInstance().post(new PromotionEvents.PromotionLoadFailedEvent(getCacheKey(), 3, ""));
      throw new NetworkRequestException(3);
    }
    // Only the success path reaches here and returns the raw body; the 204 case already returned
    // null.
    return promotionJson;
  }

  @Override
  public final int getPriority() {
    return 500;
  }

  public final String getCacheKey() {
    // Example: placement "home" with position 3 gives "loadpromotion_home3"; a null placement
    // gives "loadpromotion_null3"; any kind other than 2 drops the position.
    return "loadpromotion_" + placement + (kind == 2 ? position : ""); 
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    LoadPromotionTask that = (LoadPromotionTask) o;

    if (position != that.position) return false;
    if (kind != that.kind) return false;
    if (placement != null ? !placement.equals(that.placement) : that.placement != null)
      return false;
    if (url != null ? !url.equals(that.url) : that.url != null) return false;

    return true;
  }

  @Override
  public final int hashCode() {
    int result = kind;
    result = 31 * result + (placement != null ? placement.hashCode() : 0);
    result = 31 * result + (url != null ? url.hashCode() : 0);
    result = 31 * result + position;
    return result;
  }

  @Override
  public final Object performRequest() {
    return requestPromotion();
  }
}
