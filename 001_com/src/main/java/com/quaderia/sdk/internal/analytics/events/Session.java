/*
 * Groups a session's ID, start and end times and its events, and builds the JSON object that
 * EventBatch places in its sessions array.
 */
package com.quaderia.sdk.internal.analytics.events;

import com.quaderia.sdk.internal.log.Logger;
import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Session implements Serializable {
    public String sessionId;
    public long start;
    public long end;
    public List events;

    /**
     * Returns a JSON representation of the session.
     *
     * @return The JSON object representing this session.
     */
    public JSONObject toJson() {
        try {
            JSONObject json;

            json = new JSONObject();
            json.put("sessionId", sessionId);
            // start and end are written as raw long numbers, unlike Event, which formats its time.
            json.put("start", start);
            json.put("end", end);

            // A null list leaves out "events"; an empty list writes an empty array.
            if (events != null) {
                JSONArray jsonArray = new JSONArray();
                for (Object event : events) {
                    jsonArray.put(((Event) event).toJson());
                }
                json.put("events", jsonArray);
            }

            return json;
        } catch (JSONException e) {
            Logger.debug("Failed to convert event to JSON!", e);
            return null;
        }
    }

}
