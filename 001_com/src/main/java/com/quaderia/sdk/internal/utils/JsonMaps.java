package com.quaderia.sdk.internal.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class providing utility static methods for managing JSON maps.
 *
 */
public final class JsonMaps {
	
    /**
     * Converts JSONObject instance to a HashMap instance
     * @param json the object to convert
     * @return a map from each key to its value as a string
     * @throws JSONException if a value cannot be read as a string
     */
    public static Map toMap(JSONObject json) throws JSONException {
        Map map = new HashMap();
    	Iterator iterator = json.keys();
    	while (iterator.hasNext()) {
    		String key = (String)iterator.next();
    		// getString converts numbers and booleans to their string form; an empty object gives
    		// an empty map.
    		map.put(key, json.getString(key));
    	}
        return map;
    }
    
}
