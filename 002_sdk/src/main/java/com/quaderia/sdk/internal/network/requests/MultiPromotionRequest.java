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
 * Loads promotions for the requested breakpoints. It posts one event per breakpoint in the
 * reply, then one event holding every key under getCacheKey().
 */
public final class MultiPromotionRequest extends NetworkRequest {
	private static final HashSet DEPENDENCY_IDS = new HashSet();
    public Map breakpoints = null;
    private String url;
    private WeakReference appContext = null;
    private WeakReference activity = null;
    
    static {
        DEPENDENCY_IDS.add(-1L);
    }
	
	public MultiPromotionRequest(String baseUrl, Context context, Map breakpoints) {
        super(-2L, DEPENDENCY_IDS);
        this.url = baseUrl + "/load_multi_promotion";
        this.breakpoints = breakpoints;
        
        // The Activity and its application context are both held weakly, so the request does not
        // keep them alive. For other contexts the activity field stays null and is passed on as
        // null.
        if (context instanceof Activity) {
        	Activity activity = (Activity) context;
            this.appContext = new WeakReference(activity.getApplicationContext());
            this.activity = new WeakReference(activity);
        } else {
        	this.appContext = new WeakReference(context);
        }
	}
	
	@Override
    public final int getPriority() {
        return 500;
    }
	
	private Boolean fetch() throws NetworkRequestException {
		try {
            String data = null;
            // Keys must be Strings and values Integer load reasons. With null breakpoints no body
            // is built, and the request skips the POST setup.
            if (this.breakpoints != null) {
                Set breakpointIds = this.breakpoints.keySet();
                JSONArray array = new JSONArray();
                for(Object id: breakpointIds) {
                    array.put((String) id);
                }
                
                JSONObject message = new JSONObject();
                
                message.put("breakpoints", array);
                data = message.toString();
            }
            
            HttpURLConnection connection = openConnection(data);
            
            // A non-200 status returns false rather than throwing.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {                
                String body = HttpRequestHelper.readResponse(connection).body;
                
                return scheduleBreakpoints(body, activity, appContext);
            }
        } catch (MalformedURLException e) {
            throw new NetworkRequestException(-1);
        } catch (IOException e) {
            throw new NetworkRequestException(-2);
        } catch (JSONException e) {
            throw new NetworkRequestException(-1);
        }
        
        return false;
	}
	
	@Override
    public final Object performRequest() throws NetworkRequestException {
        return this.fetch();
    }
	
	/**
	 * The response cache key based on the parameters of the request.
	 * @return Cache key string.
	 */
	public final String getCacheKey() {
		String cacheKey = "load_multi_promotion";
		
		if (this.breakpoints != null) {
			// Map hashCode covers both keys and load reasons, so changing a reason changes the key,
			// and equal maps give equal keys.
			cacheKey += "_" + this.breakpoints.hashCode();
		}
		
		return cacheKey;
	}
	
    private HttpURLConnection openConnection(String data) throws IOException {
        HttpURLConnection connection = null;
        URL newUrl = new URL(this.url);
        connection = HttpRequestHelper.open(newUrl, Long.valueOf(createdAt));
        
        // The POST body is written only when there is data; otherwise the connection goes through
        // HttpRequestHelper.signRequest instead.
        if (data != null) {
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.addRequestProperty("Content-Type", "application/json");
            
            HttpRequestHelper.signRequest(connection, data);
            
            connection.connect();
            
            BufferedOutputStream buffer = null;
            try {
                buffer = new BufferedOutputStream(connection.getOutputStream());
                buffer.write(data.getBytes("UTF-8"));
            } finally {
                if (buffer != null) {
                    buffer.close();
                }
            }
        } else {
            HttpRequestHelper.signRequest(connection);
        }
        
        return connection;
	}
    
    // Parses the response body and schedules the returned promotions to be displayed
    private boolean scheduleBreakpoints(String response, WeakReference activity, WeakReference appContext) throws JSONException {
        // A null body counts as nothing scheduled.
        if (response == null) {
            return false;
        }
        
        List breakpointKeys = new ArrayList();
        
        JSONObject jsonRoot = new JSONObject(response);
        // Throws if "breakpoints" is absent, and fetch reports that as NetworkRequestException(-1).
        JSONObject breakpoints = jsonRoot.getJSONObject("breakpoints");

        @SuppressWarnings("rawtypes")
		Iterator breakpointIterator = breakpoints.keys();
        while (breakpointIterator.hasNext()) {
            String breakpoint = (String) breakpointIterator.next();
            // A value that is not an object is still scheduled, with null promotion and settings.
            // optString gives "" for a missing key inside an object.
            JSONObject breakpointData = breakpoints.optJSONObject(breakpoint);
            
            // Breakpoints the server returns but the caller did not request default to loadReason 1. A
            // requested value that is not an Integer throws ClassCastException here.
            int loadReason = 1;
            if (this.breakpoints != null && this.breakpoints.containsKey(breakpoint)) {
            	loadReason = ((Integer) this.breakpoints.get(breakpoint)).intValue();
            }
            
            String promotion = null;
            String settings = null;
            
            if (breakpointData != null) {
                promotion = breakpointData.optString("promotion");
                settings = breakpointData.optString("breakpointSettings");
            }
            
            breakpointKeys.add(breakpoint);
            
            EventBus.getInstance().post(new PromotionEvents.BreakpointEvent(loadReason, appContext, activity, breakpoint, settings, promotion));
        }
        
        // Runs after the loop so it gets every key, including an empty list when the reply has
        // none.
        EventBus.getInstance().post(new PromotionEvents.BreakpointsLoadedEvent(getCacheKey(), breakpointKeys, appContext));
        
        return true;
    }
}
