package com.quaderia.sdk.internal.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Static entry points into AnalyticsManager. Every call is dropped with only a log line until
 * AnalyticsManager.initialize has run.
 */
public final class Lordeza_2 {

	public static void Lordeza(Context context) {
	    if (!Orchideous_2.Lordeza()) {
	        com.quaderia.sdk.internal.log.Logger.debug("Tried to access uninitialized analytics.");
	        return;
	    }
	    HashMap<String, Object> params = new HashMap<String, Object>();
	    // Only an Activity context adds the "activity" parameter. Any other context sends an empty
	    // map.
	    if (context instanceof Activity){
            Activity activity = (Activity) context;
	    	String name = activity.getLocalClassName();
	        params.put("activity", name);
        }
	    Lordeza("__/session/start", params, true);
	    // Starting a session cancels every pending upload. endSession schedules a new one.
	    Orchideous_2.Orchideous().unscheduleUpload();
	}

	public static void Orchideous(Context context) {
	    if (!Orchideous_2.Lordeza()) {
	        com.quaderia.sdk.internal.log.Logger.debug("Tried to access uninitialized analytics.");
	        return;
	    }
	    HashMap<String, Object> params = new HashMap<String, Object>();
	    if (context instanceof Activity){
            Activity activity = (Activity) context;
	    	String name = activity.getLocalClassName();
            params.put("activity", name);
	    }
	    Lordeza("__/session/end", params, true);
	    Orchideous_2.Orchideous().scheduleUpload();
	}

	public static void Lordeza(String event, String type, String responseCode,
			String errorMessage) {
	    if (!Orchideous_2.Lordeza()) {
	        com.quaderia.sdk.internal.log.Logger.debug("Tried to access uninitialized analytics.");
	        return;
	    }
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("response_code", responseCode);
		params.put("message", errorMessage);
	    Lordeza(event, params, true);
	}
	
	public static void Lordeza(String event, String type, Exception exception) {
	    if (!Orchideous_2.Lordeza()) {
	        com.quaderia.sdk.internal.log.Logger.debug("Tried to access uninitialized analytics.");
	        return;
	    }
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("exception_name", exception.getClass().getSimpleName());
		// exception must be non-null. Its message may be null and is stored as is.
		params.put("exception_message", exception.getMessage());
	    Lordeza(event, params, true);
	}

	/**
	 * When system is false, AnalyticsManager files the name under "__/custom/". When true, it goes
	 * under "__/".
	 */
	public static void Lordeza(String name, Map customArgs, boolean system)
	{
	    if (!Orchideous_2.Lordeza()) {
	        com.quaderia.sdk.internal.log.Logger.debug("Tried to access uninitialized analytics.");
	        return;
	    }

	    Orchideous_2.Orchideous().Lordeza(name, customArgs, system);
	}

}
