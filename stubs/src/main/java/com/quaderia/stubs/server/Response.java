// Part of the stand-in promotion server (test and example tooling, not shipped with the SDK).
// What an endpoint answers: a status, a content type and a body (empty for 204).
package com.quaderia.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.nio.charset.StandardCharsets;

public final class Response {

    /** The server's JSON: objects read as maps in their order, arrays as lists, numbers as Long or Double. */
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    final int status;
    final String contentType;
    final byte[] body;

    public Response(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body == null ? new byte[0] : body;
    }

    /** A JSON answer; the value is written with {@link #GSON}. */
    public static Response json(int status, Object value) {
        return new Response(status, "application/json; charset=utf-8",
                GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    /** An answer without a body, e.g. 204. */
    public static Response empty(int status) {
        return new Response(status, null, null);
    }

    public int status() {
        return status;
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }
}
