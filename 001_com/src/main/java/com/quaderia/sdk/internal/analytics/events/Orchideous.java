package com.quaderia.sdk.internal.analytics.events;

import com.quaderia.sdk.internal.utils.Protego;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public final class Orchideous implements Serializable {
	
	/**
	 * The id is not written by toJson.
	 */
	public String Lordeza_5;
	
    public long Orchideous;
    public String Tergeo;
    private Map parameters;

    public Orchideous(long time, String name, Map parameters) {
        this.Orchideous = time;
        this.Tergeo = name;
        this.parameters = parameters;
    }

    public Orchideous() {

    }
	
    public JSONObject Lordeza() {
        try {
            JSONObject json;

            json = new JSONObject();
            // The time is written as the value returned by Protego.Lordeza, not as the raw long.
            json.put("time", Protego.Lordeza(Orchideous));
            json.put("name", Tergeo);

            if (parameters != null) {
                JSONObject parameters = new JSONObject();
                for (Object o : this.parameters.entrySet()) {
                    Map.Entry entry = (Map.Entry) o;
                    // Keys must be Strings; a ClassCastException is not caught by the handler
                    // below.
                    parameters.put((String) entry.getKey(), entry.getValue());
                }
                json.put("parameters", parameters);
            }

            return json;
        } catch (JSONException e) {
            com.quaderia.sdk.internal.log.Logger.debug("Failed to convert event to JSON!", e);
            return null;
        }
    }

    @Override
    public String toString() {
    	
        // Throws NullPointerException if toJson returned null.
        return this.Lordeza().toString();
    }

}
