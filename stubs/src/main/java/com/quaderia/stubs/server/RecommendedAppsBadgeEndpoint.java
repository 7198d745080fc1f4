// Part of the stand-in promotion server (test and example tooling, not the real backend).
// POST .../recommended_apps_badge: the body's "trackingList" names the recommended apps the SDK
// holds. Apps this server has not been told about before count as unread, the others as read;
// the answer is {"badge": {"textColor", "backgroundColor"}, "readMap": {"<id>": read}}, with a
// red badge while anything is unread and a grey one otherwise. The ids are then remembered.
package com.quaderia.stubs.server;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class RecommendedAppsBadgeEndpoint implements Endpoint {

    static final String UNREAD_BACKGROUND = "#FFE53935";
    static final String READ_BACKGROUND = "#FF9E9E9E";
    static final String TEXT_COLOR = "#FFFFFFFF";

    private final StandInServer server;
    private final Set<String> seen = ConcurrentHashMap.newKeySet();

    RecommendedAppsBadgeEndpoint(StandInServer server) {
        this.server = server;
    }

    @Override
    public Response handle(Request request) {
        if (!"POST".equals(request.method())) {
            return Response.json(405, Collections.singletonMap("error", "recommended_apps_badge takes POST"));
        }
        Object list = request.json().get("trackingList");
        if (list != null && !(list instanceof List)) {
            throw new IllegalArgumentException("trackingList must be an array");
        }
        Map<String, Object> readMap = new LinkedHashMap<String, Object>();
        int unread = 0;
        if (list != null) {
            for (Object id : (List<?>) list) {
                if (!(id instanceof String)) {
                    throw new IllegalArgumentException("trackingList holds a non-string: " + Response.GSON.toJson(id));
                }
                boolean read = !seen.add((String) id);
                if (!read) {
                    unread++;
                }
                readMap.put((String) id, read);
            }
        }
        Map<String, Object> badge = new LinkedHashMap<String, Object>();
        badge.put("textColor", TEXT_COLOR);
        badge.put("backgroundColor", unread > 0 ? UNREAD_BACKGROUND : READ_BACKGROUND);
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("badge", badge);
        answer.put("readMap", readMap);
        server.log().println("[stand-in]   recommended_apps_badge: " + unread + " unread of " + readMap.size());
        return Response.json(200, answer);
    }
}
