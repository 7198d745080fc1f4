/*
 * Static entry points that record session and error events. Each one returns with a debug log if
 * AnalyticsManager has not been initialized. Otherwise it builds a parameter map and passes it to
 * AnalyticsManager.track. Starting a session cancels scheduled uploads, and ending one schedules
 * an upload.
 */
package com.quaderia.sdk.internal.analytics;

import android.app.Activity;
import android.content.Context;
import com.quaderia.sdk.internal.log.Logger;

import java.util.HashMap;
import java.util.Map;

public final class Analytics {

	public static void startSession(Context context) {
	    if (!AnalyticsManager.isInitialized()) {
	        Logger.debug("Tried to access uninitialized analytics.");
	        return;
	    }
	    HashMap<String, Object> params = new HashMap<String, Object>();
	    // The activity key is added only when the context is an Activity, so an application
	    // context gives an empty parameter map.
	    if (context instanceof Activity){
            Activity activity = (Activity) context;
	    	String name = activity.getLocalClassName();
	        params.put("activity", name);
        }
	    track("__/session/start", params, true);
	    AnalyticsManager.getInstance().unscheduleUpload();
	}

	public static void endSession(Context context) {
	    if (!AnalyticsManager.isInitialized()) {
	        Logger.debug("Tried to access uninitialized analytics.");
	        return;
	    }
	    HashMap<String, Object> params = new HashMap<String, Object>();
	    if (context instanceof Activity){
            Activity activity = (Activity) context;
	    	String name = activity.getLocalClassName();
            params.put("activity", name);
	    }
	    track("__/session/end", params, true);
	    // The upload is scheduled after the end event is tracked, so that event is already queued,
	    // or parked as pending, by the time the upload task reads the event queue.
	    AnalyticsManager.getInstance().scheduleUpload();
	}

	public static void trackError(String event, String type, String responseCode,
			String errorMessage) {
	    if (!AnalyticsManager.isInitialized()) {
	        Logger.debug("Tried to access uninitialized analytics.");
	        return;
	    }
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("response_code", responseCode);
		params.put("message", errorMessage);
	    track(event, params, true);
	}
	
	/**
	 * exception must be non-null because its class name is read. A null message is stored as a
	 * null map value.
	 */
	public static void trackError(String event, String type, Exception exception) {
	    if (!AnalyticsManager.isInitialized()) {
	        Logger.debug("Tried to access uninitialized analytics.");
	        return;
	    }
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("exception_name", exception.getClass().getSimpleName());
		params.put("exception_message", exception.getMessage());
	    track(event, params, true);
	}

	/**
	 * Unlike the helpers above, the caller picks system here. Passing false puts the name in the
	 * custom namespace inside AnalyticsManager.track.
	 */
	public static void track(String name, Map customArgs, boolean system)
	{
	    if (!AnalyticsManager.isInitialized()) {
	        Logger.debug("Tried to access uninitialized analytics.");
	        return;
	    }

	    AnalyticsManager.getInstance().track(name, customArgs, system);
	}

}
