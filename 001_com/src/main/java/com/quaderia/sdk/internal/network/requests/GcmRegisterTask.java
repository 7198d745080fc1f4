/*
 * Sends a push token to the core server's /register_push endpoint as a signed JSON POST and
 * announces success on the event bus. The constructor builds the URL from ApiConfig and passes -2L
 * and the shared dependency set to NetworkRequest, and performRequest just delegates to
 * register(). register() builds {"token": ...}, writes it and accepts only a 204 reply, then posts
 * a PushRegisteredEvent. Failures go to Analytics and leave as a NetworkRequestException whose
 * code marks the stage: -1 for building the JSON, 3 for a non-204 status, -2 for I/O.
 */
package com.quaderia.sdk.internal.network.requests;

import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.analytics.Analytics;
import com.quaderia.sdk.internal.events.PushEvents;
import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.network.NetworkRequest;
import com.quaderia.sdk.internal.network.NetworkRequestException;
import com.quaderia.sdk.internal.utils.ApiConfig;
import com.quaderia.sdk.internal.utils.HttpRequestHelper;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public final class GcmRegisterTask extends NetworkRequest {

  /**
   * Static and shared by every instance; it is filled once with -1L and handed to the superclass
   * on each construction.
   */
  private static final HashSet<Long> DEPENDENCY_IDS = new HashSet<Long>();

  static {
    DEPENDENCY_IDS.add(-1L);
  }

  private final String registerUrl;
  private final String token;

  public GcmRegisterTask(String token) {
    super(-2L, DEPENDENCY_IDS);
    this.token = token;
    this.registerUrl = ApiConfig.getInstance().coreUrl + "/register_push";
  }

  private Void register()
    throws NetworkRequestException {

    JSONObject data = new JSONObject();
    try {
      data.put("token", token);
    } catch (JSONException e) {
      Analytics.trackError("__/error/json", token, e);
      Logger.debug("Failed to create output JSON: " + e.getMessage(), e);
      throw new NetworkRequestException(-1);
    }

    BufferedOutputStream out = null;
    HttpURLConnection connection = null;
    try {
      connection = HttpRequestHelper.open(new URL(registerUrl), Long.valueOf(createdAt));

      connection.setDoInput(true);
      connection.setDoOutput(true);
      // The method, output flag and content type are set before connect(), because
      // HttpURLConnection rejects these changes once connected.
      connection.setRequestMethod("POST");
      connection.addRequestProperty("Content-Type", "application/json");

      final String jsonData = data.toString();
      // The string passed to signRequest is the same one written below, so what is signed matches
      // the bytes sent.
      HttpRequestHelper.signRequest(connection, jsonData);
      connection.connect();

      out = new BufferedOutputStream(connection.getOutputStream());
      out.write(jsonData.getBytes("UTF-8"));
      out.close();

      int responseCode = connection.getResponseCode();
      // Only 204 No Content counts as success, so even a 200 lands here; the response body is read
      // into the tracked error before code 3 is thrown.
      if (responseCode != HttpURLConnection.HTTP_NO_CONTENT) {
        Analytics.trackError("__/error/gcm/register", token,
                           String.valueOf(responseCode), HttpRequestHelper.readResponse(connection).body);
        Logger.verbose("GCM ID registration unsuccessful, returned response code: .");
        throw new NetworkRequestException(3);
      }
      EventBus bus = EventBus.getInstance();
      PushEvents.PushRegisteredEvent registeredEvent =
          new PushEvents.PushRegisteredEvent(token);
      bus.post(registeredEvent);
      Logger.verbose("GCM ID registered.");
    } catch (IOException e) {
      Analytics.trackError("__/error/gcm/register", token, e);
      Logger.debug("Failed to register GCM ID.");
      throw new NetworkRequestException(-2);
    } finally {
      // Runs on every exit, and swallows its own IOExceptions so they cannot replace an exception
      // already being thrown.
      try {
        if (out != null) {
          out.close();
        }
        if (connection != null) {
          connection.disconnect();
        }
      } catch (IOException e) { /* Ignore IOExceptions as we close. */ }
    }
    return null;
  }

  @Override
  public final int getPriority() {
    return 1500;
  }

  @Override
  public final Object performRequest() throws NetworkRequestException {
    return register();
  }
}
