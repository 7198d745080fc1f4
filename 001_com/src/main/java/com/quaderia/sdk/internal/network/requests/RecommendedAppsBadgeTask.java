/*
 * Posts a set of tracking values to the core server's /recommended_apps_badge endpoint. On a 200
 * reply it parses the body as a JSON object, calls succeed() and posts the object in a
 * BadgeUpdatedEvent. JSON errors end as NetworkRequestException code 3 and I/O errors as -2.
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
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecommendedAppsBadgeTask extends NetworkRequest {

  private static final HashSet<Long> DEPENDENCY_IDS = new HashSet<Long>();

  static {
    DEPENDENCY_IDS.add(-1L);
  }

  private final String badgeUrl;
  /**
   * A raw Set whose elements go into the JSON array as they are; when it is null, the body is an
   * empty object with no trackingList key.
   */
  private final Set trackingList;

  public RecommendedAppsBadgeTask(Set trackingList) {
    super(-1L, DEPENDENCY_IDS);
    this.trackingList = trackingList;
    this.badgeUrl = ApiConfig.getInstance().coreUrl + "/recommended_apps_badge";
  }

  private Void fetchBadge() throws NetworkRequestException {
    HttpURLConnection urlConnection = null;
    BufferedOutputStream out = null;
    try {
      URL requestUrl = new URL(badgeUrl);
      // Uses the current time here, where the other tasks pass createdAt.
      urlConnection = HttpRequestHelper.open(requestUrl, Long.valueOf(System.currentTimeMillis()));
      urlConnection.setDoOutput(true);
      urlConnection.setDoInput(true);
      urlConnection.setRequestMethod("POST");
      urlConnection.setRequestProperty("Content-Type", "application/json");
      
      JSONObject json = new JSONObject();
      if (trackingList != null) {
    	  JSONArray jsonArray = new JSONArray();
	      Iterator it = trackingList.iterator();
	      while (it.hasNext()) {
	          jsonArray.put(it.next());
	      }
	      json.put("trackingList", jsonArray);
		
      }
      
      HttpRequestHelper.signRequest(urlConnection, json.toString());
      urlConnection.connect();
      out = new BufferedOutputStream(urlConnection.getOutputStream());
      out.write(json.toString().getBytes("UTF-8"));
      out.close();
                
      HttpResponse response = HttpRequestHelper.readResponse(urlConnection);
      // Statuses other than 200 end quietly: no exception, no succeed() call and no event, and the
      // method returns null just as on success.
      if (response.statusCode == HttpURLConnection.HTTP_OK) {
        // A 200 body that is not a JSON object throws JSONException, which becomes code 3 before
        // succeed() runs.
        JSONObject jsonBadge = new JSONObject(response.body);
        succeed();
        EventBus.getInstance().post(new PromotionEvents.BadgeUpdatedEvent(jsonBadge));
      }
    } catch (JSONException je) {
      throw new NetworkRequestException(3);
    } catch (IOException e) {
      Logger.debug("Could not contact Acmepromo server: " + e.getMessage());
      throw new NetworkRequestException(-2);
    } finally {
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
      try {
        if (out != null) {
          out.close();
        }
      } catch (IOException e) { /* Ignore close IOExceptions here. */ }
    }

    return null;
  }

  @Override
  public final int getPriority() {
    return 500;
  }

  @Override
  public final Object performRequest() throws NetworkRequestException {
    return fetchBadge();
  }
}
