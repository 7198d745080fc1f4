/*
 * Asks a server for promotion data for a set of breakpoint names and publishes what comes back on
 * the event bus. performRequest runs loadRemote, which builds a JSON body from the breakpoint
 * map's keys, opens and signs the connection through openConnection, and on HTTP 200 passes the
 * response body to parseAndDispatch. That method posts one BreakpointEvent per returned breakpoint
 * and then a single BreakpointsLoadedEvent keyed by getCacheKey. Failures surface as
 * NetworkRequestException with code -1 or -2.
 */
package com.quaderia.sdk.internal.network.requests;

import android.app.Activity;
import android.content.Context;

import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.network.NetworkRequest;
import com.quaderia.sdk.internal.network.NetworkRequestException;
import com.quaderia.sdk.internal.utils.HttpRequestHelper;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoadMultiPromotion extends NetworkRequest {
    /**
     * Shared by every instance and filled once by the static block with the single value -1L. It
     * is passed to the superclass constructor along with -2L.
     */
    private static final HashSet DEPENDENCY_IDS;
    /**
     * Maps a breakpoint name to an Integer load reason. The keys are sent to the server, and
     * parseAndDispatch casts the values back to Integer. A null map means the request carries no
     * body.
     */
    public Map breakpoints = null;
    private String url;

    private WeakReference appContext = null;
    /**
     * Stays null unless the constructor was given an Activity.
     */
    private WeakReference activityContext = null;

    public LoadMultiPromotion(String baseUrl, Context context, Map breakpoints) {
        super(-2L, LoadMultiPromotion.DEPENDENCY_IDS);
        this.url = baseUrl + "/load_multi_promotion";
        this.breakpoints = breakpoints;
        if (context instanceof Activity) {
            this.appContext = new WeakReference(((Activity) context).getApplicationContext());
            this.activityContext = new WeakReference((Activity) context);
            return;
        }
        this.appContext = new WeakReference(context);
    }

    static {
        DEPENDENCY_IDS = new HashSet();
        LoadMultiPromotion.DEPENDENCY_IDS.add(-1L);
    }

    /**
     * A non-null body makes this a JSON POST written as UTF-8. A null body hands the connection to
     * HttpRequestHelper.signRequest instead. The stream is closed in finally even if the write throws.
     */
    private HttpURLConnection openConnection(String body) throws IOException {
        // createdAt comes from the superclass.
        HttpURLConnection connection = HttpRequestHelper.open(new URL(this.url), Long.valueOf(this.createdAt));
        if (body != null) {
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.addRequestProperty("Content-Type", "application/json");
            // The body is signed before connect and before it is written, so it must not change
            // after this call.
            HttpRequestHelper.signRequest(connection, body);
            connection.connect();
            BufferedOutputStream bufferedOutputStream = null;
            try {
                bufferedOutputStream = new BufferedOutputStream(connection.getOutputStream());
                bufferedOutputStream.write(body.getBytes("UTF-8"));
            } finally {
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            }
        } else {
            HttpRequestHelper.signRequest(connection);
        }
        return connection;
    }

    private Boolean loadRemote() throws NetworkRequestException {
        String body;
        try {
            // Only the keys are sent. For example, {"home":2,"shop":1} becomes
            // {"breakpoints":["home","shop"]}, in the map's iteration order.
            if (this.breakpoints != null) {
                Set keySet = this.breakpoints.keySet();
                JSONArray names = new JSONArray();
                Iterator it = keySet.iterator();
                while (it.hasNext()) {
                    names.put((String) it.next());
                }
                JSONObject request = new JSONObject();
                request.put("breakpoints", names);
                body = request.toString();
            } else {
                body = null;
            }
            HttpURLConnection connection = openConnection(body);

            // Any other status returns false without reading the body and without throwing.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return Boolean.valueOf(parseAndDispatch(HttpRequestHelper.readResponse(connection).body, this.activityContext, this.appContext));
            }
            return Boolean.valueOf(false);
        } catch (MalformedURLException e) {
            throw new NetworkRequestException(-1);
        } catch (IOException e) {
            throw new NetworkRequestException(-2);
        } catch (JSONException e) {
            throw new NetworkRequestException(-1);
        }
    }

    @Override
    public final int getPriority() {
        return 500;
    }

    public final String getCacheKey() {
        // Equal maps give equal keys. A null map gives the plain "load_multi_promotion".
        return this.breakpoints != null ? "load_multi_promotion_" + this.breakpoints.hashCode() : "load_multi_promotion";
    }

    private boolean parseAndDispatch(String body, WeakReference activityContext, WeakReference context) throws JSONException {
        if (body != null) {
            List names = new ArrayList();
            // A response without a "breakpoints" object throws JSONException, which loadRemote
            // turns into code -1.
            JSONObject entries = new JSONObject(body).getJSONObject("breakpoints");
            Iterator keys = entries.keys();
            while (keys.hasNext()) {
                String name = (String) keys.next();
                JSONObject entry = entries.optJSONObject(name);
                // Defaults to 1 when no map was given or the server returned a name that was not
                // requested, such as "promo" missing from the map.
                int loadReason = this.breakpoints == null || !this.breakpoints.containsKey(name) ? 1 : ((Integer) this.breakpoints.get(name)).intValue();
                String promotion = null;
                String settings = null;
                // If the value is not an object, promotion and settings stay null. Otherwise
                // optString gives "" for a missing field.
                if (entry != null) {
                    promotion = entry.optString("promotion");
                    settings = entry.optString("breakpointSettings");
                }
                names.add(name);
                EventBus.getInstance().post(new PromotionEvents.BreakpointEvent(loadReason, context, activityContext, name, settings, promotion));
            }
            // Posted only after every BreakpointEvent, with the names in the server's key order.
            EventBus.getInstance().post(new PromotionEvents.BreakpointsLoadedEvent(getCacheKey(), names, context));
            return true;
        }
        return false;
    }

    @Override
    public final Object performRequest() throws NetworkRequestException {
        // Returns the Boolean from loadRemote.
        return loadRemote();
    }
}
