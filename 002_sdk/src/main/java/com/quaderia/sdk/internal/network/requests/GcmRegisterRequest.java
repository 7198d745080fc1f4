/*
 * Registers a push token with the core service. performRequest calls send, which puts the token
 * into a JSON body and POSTs it, signed, to coreUrl plus "/register_push". Only HTTP 204 counts as
 * success, and then a PushRegisteredEvent carrying the token goes out on EventBus. Each failure is
 * reported through Analytics.trackError and thrown as a NetworkRequestException. Its code gives
 * the kind of failure: -1 for building the JSON, 3 for an unexpected status and -2 for I/O.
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

public final class GcmRegisterRequest extends NetworkRequest {
    /**
     * Shared by every instance and filled once by the static block with the single id -1, then
     * handed to NetworkRequest along with this request's own id -2.
     */
    private static final HashSet DEPENDENCY_IDS = new HashSet();
    private final String registerUrl;
    private final String token;

    static {
        DEPENDENCY_IDS.add(Long.valueOf(-1));
    }

    @Override
    public final Object performRequest() throws NetworkRequestException {
        return send();
    }

    public GcmRegisterRequest(String token) {
        super(-2L, DEPENDENCY_IDS);
        this.token = token;
        // The URL is built once in the constructor, so a later change to ApiConfig's coreUrl does
        // not reach a request that already exists.
        this.registerUrl = ApiConfig.getInstance().coreUrl + "/register_push";
    }

    private Void send() throws NetworkRequestException {
        JSONObject out = new JSONObject();
        try {
            out.put("token", this.token);
        } catch (JSONException e) {
            Analytics.trackError("__/error/json", this.token, e);
            Logger.debug("Failed to create output JSON: " + e.getMessage(), e);
            // Code -1 marks a failure that happens before any connection is opened.
            throw new NetworkRequestException(-1);
        }
        BufferedOutputStream os = null;
        HttpURLConnection httpConnection = null;
        try {
            httpConnection = HttpRequestHelper.open(new URL(this.registerUrl), Long.valueOf(createdAt));
            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(true);
            httpConnection.setRequestMethod("POST");
            httpConnection.addRequestProperty("Content-Type", "application/json");
            // The signature covers out.toString(), which is the same string written to the stream
            // below, so the signed text and the sent body must stay identical if either line
            // changes.
            HttpRequestHelper.signRequest(httpConnection, out.toString());
            httpConnection.connect();
            os = new BufferedOutputStream(httpConnection.getOutputStream());
            os.write(out.toString().getBytes("UTF-8"));
            os.close();
            int responseCode = httpConnection.getResponseCode();
            // Any status other than 204 is a failure, 200 included, and the response body is sent
            // along with the error.
            if (responseCode != HttpURLConnection.HTTP_NO_CONTENT) {
                Analytics.trackError("__/error/gcm/register", this.token, String.valueOf(responseCode), HttpRequestHelper.readResponse(httpConnection).body);
                Logger.verbose("GCM ID registration unsuccessful, returned response code: .");
                throw new NetworkRequestException(3);
            }
            // Posted only after a 204, so a failed registration never reaches this follow-up handler.
            EventBus.getInstance().post(new PushEvents.PushRegisteredEvent(this.token));
            Logger.verbose("GCM ID registered.");
            return null;
        } catch (IOException e) {
            Analytics.trackError("__/error/gcm/register", this.token, e);
            Logger.debug("Failed to register GCM ID.");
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

    @Override
    public final int getPriority() {
        // 1500 is higher than the 500 that every promotion request in this package returns.
        return 1500;
    }
}
