package com.quaderia.sdk.internal.plugin;

import android.text.TextUtils;

import com.quaderia.sdk.internal.analytics.Analytics;
import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.utils.JsonMaps;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Static entry points of the Xplode APIs for plugins. */
@SuppressWarnings("unused") public class XplodePlugin {

    /** Do not instantiate. */
    private XplodePlugin() { }

    /**
     * Plugin entry point. Parameters arrive as a JSON string, and an empty or malformed string
     * reaches Analytics.track as a null map, so the call itself does not fail.
     */
    @SuppressWarnings("UnusedDeclaration") public static void logEvent(
            String eventId, String paramsJsonString) {
        Analytics.track(eventId, parseJsonParameters(paramsJsonString), true);
    }

    /**
     * Converts a JSON string to a map.
     *
     * @param paramsJsonString The params Json string.
     * @return The map, or null if the string is empty or malformed.
     */
    private static Map parseJsonParameters(String paramsJsonString) {
        // Null and "" both give null here, before any JSON parsing is tried.
        if (TextUtils.isEmpty(paramsJsonString)) return null;
        try {
            return JsonMaps.toMap(new JSONObject(paramsJsonString));
        } catch (JSONException ex) {
            Logger.error(ex, "Error converting Json parameters to a map.");
        }

        return null;
    }
}
