package com.quaderia.sdk.internal.analytics.events;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Tergeo implements Serializable {
    public String Lordeza_5;
    public long Orchideous;
    public long Tergeo;
    public List Flipendo;

    /**
     * Returns a JSON representation of the session.
     *
     * @return The JSON object representing this session.
     */
    public JSONObject Lordeza() {
        try {
            JSONObject json;

            json = new JSONObject();
            json.put("sessionId", Lordeza_5);
            // start and end are written as raw longs, unlike Event.time.
            json.put("start", Orchideous);
            json.put("end", Tergeo);

            if (Flipendo != null) {
                JSONArray jsonArray = new JSONArray();
                for (Object event : Flipendo) {
                    // Every element of events must be an Event, or the cast throws
                    // ClassCastException outside the JSONException handler.
                    jsonArray.put(((Orchideous) event).Lordeza());
                }
                json.put("events", jsonArray);
            }

            return json;
        } catch (JSONException e) {
            com.quaderia.sdk.internal.log.Logger.debug("Failed to convert event to JSON!", e);
            return null;
        }
    }

}
