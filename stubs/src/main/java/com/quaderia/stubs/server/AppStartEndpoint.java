// Part of the stand-in promotion server (test and example tooling, not the real backend).
// POST .../app_start: opens a session by handing out the device's idid. A device that sends the
// idid it was given keeps it; otherwise the idid is derived from the advertising id ("idfa") or,
// without Play services, the hashed Android id ("andid"), so the same device always gets the
// same idid for one app handle. A request with neither gets a fresh random idid.
package com.quaderia.stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class AppStartEndpoint implements Endpoint {

    private final StandInServer server;

    AppStartEndpoint(StandInServer server) {
        this.server = server;
    }

    @Override
    public Response handle(Request request) {
        if (!"POST".equals(request.method())) {
            return Response.json(405, Collections.singletonMap("error", "app_start takes POST"));
        }
        Map<String, Object> body = request.json();
        String idid;
        String from;
        if (body.get("idid") instanceof String && !((String) body.get("idid")).isEmpty()) {
            idid = (String) body.get("idid");
            from = "request";
        } else if (body.get("idfa") instanceof String) {
            idid = deriveIdid((String) body.get("idfa"));
            from = "idfa";
        } else if (body.get("andid") instanceof String) {
            idid = deriveIdid((String) body.get("andid"));
            from = "andid";
        } else {
            idid = UUID.randomUUID().toString().replace("-", "");
            from = "new";
        }
        server.log().println("[stand-in]   app_start: idid " + idid + " (" + from + ")");
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("idid", idid);
        return Response.json(200, answer);
    }

    /** The first 32 hex digits of SHA-256(handle ":" deviceKey). */
    private String deriveIdid(String deviceKey) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((server.handle() + ":" + deviceKey).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (int i = 0; i < 16; i++) {
                hex.append(String.format("%02x", hash[i] & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
