// Part of the stand-in promotion server (test and example tooling, not the real backend).
// POST .../load_multi_promotion with {"breakpoints":["name",...]} answers the named breakpoints
// that the data file holds; a GET without a body (the SDK's full refresh) answers all of them.
// The answer is {"breakpoints":{"<name>":{"promotion":{...},"breakpointSettings":{...}}}}.
//
// The data file is <dataDir>/promotions.json, read on every request, in the same shape as the
// answer's "breakpoints" object: one entry per breakpoint name, whose "promotion" is the
// promotion JSON exactly as the SDK's model parses it (meta.type, meta.tracking,
// meta.formatVersion 3, presentation) and whose "breakpointSettings" is optional. Settings keys
// left out get defaults: frequency 1, cacheResources true, cacheExpiration now + 24 h (absolute
// epoch ms), reloadOnPresent false, checkForContentHashMatchOnPresent false. Every "{base}" in a
// string is replaced by this server's base URL, so images under <dataDir>/img are written as
// "{base}/img/icon.png".
package com.quaderia.stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LoadMultiPromotionEndpoint implements Endpoint {

    static final String DATA_FILE = "promotions.json";

    private static final long DEFAULT_EXPIRY_MS = 24L * 60 * 60 * 1000;

    private final StandInServer server;

    LoadMultiPromotionEndpoint(StandInServer server) {
        this.server = server;
    }

    @Override
    public Response handle(Request request) throws IOException {
        List<String> wanted = null;
        if ("POST".equals(request.method())) {
            Object names = request.json().get("breakpoints");
            if (!(names instanceof List)) {
                throw new IllegalArgumentException("\"breakpoints\" must be an array of names");
            }
            wanted = new ArrayList<String>();
            for (Object name : (List<?>) names) {
                wanted.add(String.valueOf(name));
            }
        } else if (!"GET".equals(request.method())) {
            return Response.json(405, Collections.singletonMap("error", "load_multi_promotion takes POST or GET"));
        }

        Map<String, Object> known = readData();
        Map<String, Object> answered = new LinkedHashMap<String, Object>();
        for (String name : wanted != null ? wanted : new ArrayList<String>(known.keySet())) {
            Object entry = known.get(name);
            if (entry instanceof Map) {
                answered.put(name, breakpoint(name, (Map<?, ?>) entry));
            }
        }
        List<String> missing = new ArrayList<String>();
        if (wanted != null) {
            for (String name : wanted) {
                if (!answered.containsKey(name)) {
                    missing.add(name);
                }
            }
        }
        server.log().println("[stand-in]   load_multi_promotion: " + answered.keySet()
                + (missing.isEmpty() ? "" : ", none for " + missing));
        return Response.json(200, Collections.singletonMap("breakpoints", answered));
    }

    Map<String, Object> readData() throws IOException {
        Path file = server.dataDir().resolve(DATA_FILE);
        if (!Files.isRegularFile(file)) {
            server.log().println("[stand-in]   no " + file + ", answering no breakpoints");
            return Collections.emptyMap();
        }
        return Request.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    Map<String, Object> breakpoint(String name, Map<?, ?> entry) {
        Map<String, Object> settings = new LinkedHashMap<String, Object>();
        settings.put("frequency", 1L);
        settings.put("cacheResources", Boolean.TRUE);
        settings.put("cacheExpiration", System.currentTimeMillis() + DEFAULT_EXPIRY_MS);
        settings.put("reloadOnPresent", Boolean.FALSE);
        settings.put("checkForContentHashMatchOnPresent", Boolean.FALSE);
        Object given = entry.get("breakpointSettings");
        if (given instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) given).entrySet()) {
                settings.put(String.valueOf(e.getKey()), e.getValue());
            }
        }
        if (!(entry.get("promotion") instanceof Map)) {
            throw new IllegalStateException(DATA_FILE + ": breakpoint " + name + " has no \"promotion\" object");
        }
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("promotion", withBase(entry.get("promotion")));
        out.put("breakpointSettings", settings);
        return out;
    }

    /** A copy of the value with "{base}" replaced in every string. */
    Object withBase(Object value) {
        if (value instanceof String) {
            return ((String) value).replace("{base}", server.baseUrl());
        }
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<String, Object>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                copy.put(String.valueOf(e.getKey()), withBase(e.getValue()));
            }
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<Object>();
            for (Object item : (List<?>) value) {
                copy.add(withBase(item));
            }
            return copy;
        }
        return value;
    }
}
