/*
 * Holds one named, timestamped analytics event with optional parameters and renders it as the JSON
 * that Session nests in its events array.
 */
package com.quaderia.sdk.internal.analytics.events;

import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.utils.HashUtils;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public final class Event implements Serializable {
	
	/**
	 * The sessionId is not written by toJson.
	 */
	public String sessionId;
	
    public long time;
    public String name;
    private Map parameters;

    /**
     * The parameters map is kept by reference, so later changes to it show up in later toJson
     * output.
     */
    public Event(long time, String name, Map parameters) {
        this.time = time;
        this.name = name;
        this.parameters = parameters;
    }

    /**
     * Leaves time at 0 and name and parameters null; toJson then omits the name key, since
     * JSONObject.put drops null values.
     */
    public Event() {

    }
	
    public JSONObject toJson() {
        try {
            JSONObject json;

            json = new JSONObject();
            // The time is written as the value returned by HashUtils.formatIso8601, not as the raw long.
            json.put("time", HashUtils.formatIso8601(time));
            json.put("name", name);

            if (parameters != null) {
                JSONObject parameters = new JSONObject();
                // Each key is cast to String, so a map with other key types throws
                // ClassCastException, which the JSONException handler does not catch.
                for (Object item : this.parameters.entrySet()) {
                    Map.Entry entry = (Map.Entry) item;
                    parameters.put((String) entry.getKey(), entry.getValue());
                }
                json.put("parameters", parameters);
            }

            return json;
        } catch (JSONException e) {
            Logger.debug("Failed to convert event to JSON!", e);
            return null;
        }
    }

    @Override
    public String toString() {
    	
        return this.toJson().toString();
    }

}
