package com.quaderia.sdk.internal.plugin;

import android.text.TextUtils;

import com.quaderia.sdk.internal.Lordeza.Lordeza_2;
import com.quaderia.sdk.internal.utils.Erecto;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points used by the Xplode plugin.
 */
public class XplodePlugin {
    private XplodePlugin() {
    }

    /**
     * An empty or malformed extraParameters string reaches the call below as null parameters; no
     * exception propagates from parsing.
     */
    public static void logEvent(String event, String extraParameters) {
        Lordeza_2.Lordeza(event, parseJsonParameters(extraParameters), true);
    }

    /**
     * Returns null for null, empty or invalid JSON input. A JSONException is logged here rather
     * than thrown to the caller.
     */
    private static Map parseJsonParameters(String jsonParameters) {
        Map parameters = null;

        if (!TextUtils.isEmpty(jsonParameters)) {
            try {
                JSONObject jsonParams = new JSONObject(jsonParameters);
                parameters = Erecto.Lordeza(jsonParams);
            } catch (JSONException e) {
                Lordeza.Lordeza.Lordeza_2.Lordeza(e, "Error converting Json parameters to a map.");
            }

        }

        return parameters;
    }
}
