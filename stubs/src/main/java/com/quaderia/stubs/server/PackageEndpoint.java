// Part of the stand-in promotion server (test and example tooling, not the real backend).
// POST .../package: an analytics batch (idid, appHandle, buildNumber, platform, sessions with
// their events). Each event is printed, and the answer is 204 No Content, which the SDK takes as
// delivered.
package com.quaderia.stubs.server;

import java.util.Collections;
import java.util.List;
import java.util.Map;

final class PackageEndpoint implements Endpoint {

    private final StandInServer server;

    PackageEndpoint(StandInServer server) {
        this.server = server;
    }

    @Override
    public Response handle(Request request) {
        if (!"POST".equals(request.method())) {
            return Response.json(405, Collections.singletonMap("error", "package takes POST"));
        }
        Map<String, Object> batch = request.json();
        StringBuilder sb = new StringBuilder();
        sb.append("[stand-in]   package: idid ").append(batch.get("idid"))
                .append(", app ").append(batch.get("appHandle"))
                .append(", build ").append(batch.get("buildNumber"))
                .append(", platform ").append(batch.get("platform")).append('\n');
        int events = 0;
        Object sessions = batch.get("sessions");
        if (sessions instanceof List) {
            for (Object s : (List<?>) sessions) {
                if (!(s instanceof Map)) {
                    continue;
                }
                Map<?, ?> session = (Map<?, ?>) s;
                sb.append("[stand-in]     session ").append(session.get("sessionId"))
                        .append(" ").append(session.get("start")).append("..").append(session.get("end")).append('\n');
                Object list = session.get("events");
                if (list instanceof List) {
                    for (Object e : (List<?>) list) {
                        if (!(e instanceof Map)) {
                            continue;
                        }
                        Map<?, ?> event = (Map<?, ?>) e;
                        events++;
                        sb.append("[stand-in]       ").append(event.get("time")).append(' ').append(event.get("name"));
                        if (event.get("parameters") != null) {
                            sb.append(' ').append(Response.GSON.toJson(event.get("parameters")));
                        }
                        sb.append('\n');
                    }
                }
            }
        }
        sb.append("[stand-in]     ").append(events).append(" event(s)");
        server.log().println(sb);
        return Response.empty(204);
    }
}
