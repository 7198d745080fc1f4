// Part of the stand-in promotion server (test and example tooling, not the real backend).
// For report-only calls (POST .../promo_present, .../promo_click, .../register_push): the body
// must be a JSON object; it is printed with the request and kept there (see
// StandInServer.requests), and the answer is 204 No Content.
package com.quaderia.stubs.server;

import java.util.Collections;

final class AcknowledgeEndpoint implements Endpoint {

    private final StandInServer server;

    AcknowledgeEndpoint(StandInServer server) {
        this.server = server;
    }

    @Override
    public Response handle(Request request) {
        if (!"POST".equals(request.method())) {
            return Response.json(405, Collections.singletonMap("error", request.endpoint() + " takes POST"));
        }
        server.log().println("[stand-in]   " + request.endpoint() + ": " + Response.GSON.toJson(request.json()));
        return Response.empty(204);
    }
}
