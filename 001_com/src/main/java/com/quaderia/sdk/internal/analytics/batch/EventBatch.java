/*
 * Holds a batch of sessions plus app and platform fields, and turns it into one nested JSON
 * object, with each Session and its Events adding their own JSON beneath it. toJson is the single
 * source for the batch's wire form and also for hashCode and equals, so any field added there also
 * changes equality.
 */
package com.quaderia.sdk.internal.analytics.batch;

import com.quaderia.sdk.internal.analytics.events.Session;
import com.quaderia.sdk.internal.log.Logger;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventBatch implements Serializable {
    public String idid;
    public String appHandle;
    public String buildNumber;
    public String platform;
    private String timezone;
    private Map parameters;

    public List sessions;

    /**
     * Returns a JSON representation of this object.
     *
     * @return The JSON object.
     */
    public JSONObject toJson() {
        try {
            JSONObject json;

            json = new JSONObject();
            // The idid field is written under the key "idid", not "id".
            json.put("idid", idid);
            // JSONObject.put drops the key when the value is null, so unset string fields are left
            // out of the output rather than written as null.
            json.put("appHandle", appHandle);
            json.put("buildNumber", buildNumber);
            json.put("timezone", timezone);
            json.put("platform", platform);

            if (parameters != null) {
                JSONObject parameters = new JSONObject();
                // Keys must be Strings, and values pass to JSONObject as they are, so a map of
                // {"level": 3} becomes "parameters":{"level":3}.
                for (Object item : this.parameters.entrySet()) {
                    Map.Entry entry = (Map.Entry) item;
                    parameters.put((String) entry.getKey(), entry.getValue());
                }
                json.put("parameters", parameters);
            }

            // A null list leaves out the key, while an empty list writes "sessions":[].
            if (sessions != null) {
                JSONArray jsonArray = new JSONArray();
                for (Object session : this.sessions) {
                    jsonArray.put(((Session) session).toJson());
                }
                json.put("sessions", jsonArray);
            }

            return json;
        } catch (JSONException e) {
            Logger.debug("Failed to convert event to JSON!", e);
            return null;
        }
    }

    @Override
    public int hashCode() {
        return this.toJson().toString().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests on the JSON string itself, which the hash is taken from.
        if (!(o instanceof EventBatch) || !((EventBatch) o).toJson().toString().equals(this.toJson().toString())) {
            return false;
        }

        return true;
    }
}
