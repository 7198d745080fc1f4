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

/**
 * Asks for promotions for several breakpoints in one request. It posts one BreakpointEvent for
 * each breakpoint the server returns, then one BreakpointsLoadedEvent.
 */
public final class LoadMultiPromotion extends NetworkRequest {
    private static final HashSet DEPENDENCY_IDS;
    public Map breakpoints = null;
    private String url;

    private WeakReference appContext = null;
    private WeakReference activityContext = null;

    /**
     * Map keys are breakpoint names and values must be Integer priorities. For an Activity the
     * application context is stored apart and the Activity is kept only weakly; otherwise
     * activityContext stays null.
     */
    public LoadMultiPromotion(String str, Context context, Map map) {
        super(-2L, LoadMultiPromotion.DEPENDENCY_IDS);
        this.url = str + "/load_multi_promotion";
        this.breakpoints = map;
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
     * Aparecium.Orchideous instead. The stream is closed in finally even if the write throws.
     */
    private HttpURLConnection openConnection(String body) throws IOException {
        HttpURLConnection connection = HttpRequestHelper.open(new URL(this.url), Long.valueOf(this.createdAt));
        if (body != null) {
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.addRequestProperty("Content-Type", "application/json");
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
        String str;
        try {
            // Sends {"breakpoints":["a","b"]} built from the map keys; a null map sends no body.
            if (this.breakpoints != null) {
                Set keySet = this.breakpoints.keySet();
                JSONArray jSONArray = new JSONArray();
                Iterator it = keySet.iterator();
                while (it.hasNext()) {
                    jSONArray.put((String) it.next());
                }
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("breakpoints", jSONArray);
                str = jSONObject.toString();
            } else {
                str = null;
            }
            HttpURLConnection openConnection = openConnection(str);

            // Any status other than 200 gives false, not an exception.
            if (openConnection.getResponseCode() == 200) {
                return Boolean.valueOf(parseAndDispatch(HttpRequestHelper.readResponse(openConnection).body, this.activityContext, this.appContext));
            }
            return Boolean.valueOf(false);
        } catch (MalformedURLException e) {
            throw new NetworkRequestException(-1);
        } catch (IOException e2) {
            throw new NetworkRequestException(-2);
        } catch (JSONException e3) {
            throw new NetworkRequestException(-1);
        }
    }

    @Override
    public final int getPriority() {
        return 500;
    }

    public final String getCacheKey() {
        // Built from the map's hashCode, so maps with equal entries share a key. The same key is
        // carried by BreakpointsLoadedEvent.
        return this.breakpoints != null ? "load_multi_promotion_" + this.breakpoints.hashCode() : "load_multi_promotion";
    }

    private boolean parseAndDispatch(String str, WeakReference activityContext, WeakReference context) throws JSONException {
        // A null response body gives false and posts no events.
        if (str != null) {
            List arrayList = new ArrayList();
            JSONObject jSONObject = new JSONObject(str).getJSONObject("breakpoints");
            Iterator keys = jSONObject.keys();
            while (keys.hasNext()) {
                String str2 = (String) keys.next();
                JSONObject optJSONObject = jSONObject.optJSONObject(str2);
                // A breakpoint the request did not ask for gets priority 1.
                int intValue = this.breakpoints == null || !this.breakpoints.containsKey(str2) ? 1 : ((Integer) this.breakpoints.get(str2)).intValue();
                String str3 = null;
                String str4 = null;
                // When an entry is not an object, promotion and settings stay null; a missing
                // field inside an object gives "".
                if (optJSONObject != null) {
                    str3 = optJSONObject.optString("promotion");
                    str4 = optJSONObject.optString("breakpointSettings");
                }
                arrayList.add(str2);
                EventBus.getInstance().post(new PromotionEvents.BreakpointEvent(intValue, context, activityContext, str2, str4, str3));
            }
            // Posted only after every BreakpointEvent, with names in the order the response listed
            // them.
            EventBus.getInstance().post(new PromotionEvents.BreakpointsLoadedEvent(getCacheKey(), arrayList, context));
            return true;
        }
        return false;
    }

    @Override
    public final Object performRequest() throws NetworkRequestException {
        return loadRemote();
    }
}
