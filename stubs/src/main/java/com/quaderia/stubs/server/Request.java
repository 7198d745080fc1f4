// Part of the stand-in promotion server (test and example tooling, not shipped with the SDK).
// A received request as the endpoints see it: the body already un-gzipped and decoded as UTF-8.
package com.quaderia.stubs.server;

import com.google.gson.JsonParseException;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Request {

    private final String method;
    private final String path;
    private final String query;
    private final String endpoint;
    private final Map<String, List<String>> headers;
    private final String body;

    Request(String method, String path, String query, String endpoint, Map<String, List<String>> headers, String body) {
        this.method = method;
        this.path = path;
        this.query = query;
        this.endpoint = endpoint;
        Map<String, List<String>> copy = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
        copy.putAll(headers);
        this.headers = Collections.unmodifiableMap(copy);
        this.body = body;
    }

    public String method() {
        return method;
    }

    /** The full path, e.g. "/rest/v2/core/app_start". */
    public String path() {
        return path;
    }

    /** The last path segment, e.g. "app_start". */
    public String endpoint() {
        return endpoint;
    }

    /** All headers, with names matched case-insensitively. */
    public Map<String, List<String>> headers() {
        return headers;
    }

    /** The first value of a header, or null. */
    public String header(String name) {
        List<String> values = headers.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** The body text; empty when there was none. */
    public String body() {
        return body;
    }

    /** The body as a JSON object; IllegalArgumentException when it isn't one. */
    public Map<String, Object> json() {
        try {
            return parseObject(body);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Body is not a JSON object (" + e.getMessage() + ")", e);
        }
    }

    /** Parses a JSON object (see {@link Response#GSON}); IllegalArgumentException when the text is not one. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> parseObject(String text) {
        Object value;
        try {
            value = Response.GSON.fromJson(text, Object.class);
        } catch (JsonParseException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("Not a JSON object");
        }
        return (Map<String, Object>) value;
    }

    /** One query parameter (values are taken as sent, not URL-decoded), or null. */
    public String queryParameter(String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(name)) {
                return eq < 0 ? "" : pair.substring(eq + 1);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return method + " " + path + (query != null ? "?" + query : "");
    }
}
