// Part of the stand-in promotion server (test and example tooling, not the real backend).
// GET .../load_promotion?breakpoint=<name>&page=<n>&cursor=<c>&type=!interstitial: the next page
// of a paginated (recommended-apps) promotion. Pages count from 0; page 0 is what
// load_multi_promotion hands out. The answer is {"breakpointSettings":{...},"promotion":{...}},
// the promotion being the breakpoint's recommended promotion with "recommendations" cut to page n
// and "page" set to {size, count, currentPage n, cursor}; a page past the last, a breakpoint the
// data file doesn't hold, or one whose type the "type" filter excludes, is answered 204.
//
// In the data file (see LoadMultiPromotionEndpoint) a recommended breakpoint holds its first page
// in promotion.presentation (with page.size) and the apps of the later pages, in order, in a
// "moreRecommendations" array beside "promotion"; the pages are cut from the two lists joined.
// The cursor handed out is the index of the next page's first app; the one received is only
// printed.
package com.quaderia.stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LoadPromotionEndpoint implements Endpoint {

    private final StandInServer server;
    private final LoadMultiPromotionEndpoint data;

    LoadPromotionEndpoint(StandInServer server) {
        this.server = server;
        this.data = new LoadMultiPromotionEndpoint(server);
    }

    @Override
    public Response handle(Request request) throws IOException {
        if (!"GET".equals(request.method())) {
            return Response.json(405, Collections.singletonMap("error", "load_promotion takes GET"));
        }
        String name = request.queryParameter("breakpoint");
        String pageText = request.queryParameter("page");
        if (name == null || pageText == null) {
            throw new IllegalArgumentException("breakpoint and page are required");
        }
        int page;
        try {
            page = Integer.parseInt(pageText);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("page is not a number: " + pageText);
        }
        Object entry = data.readData().get(name);
        if (!(entry instanceof Map)) {
            server.log().println("[stand-in]   load_promotion: no breakpoint " + name);
            return Response.empty(204);
        }
        Map<String, Object> answer = data.breakpoint(name, (Map<?, ?>) entry);
        Map<?, ?> promotion = (Map<?, ?>) answer.get("promotion");
        String type = String.valueOf(((Map<?, ?>) promotion.get("meta")).get("type"));
        String filter = request.queryParameter("type");
        if (filter != null && (filter.startsWith("!") ? filter.substring(1).equals(type) : !filter.equals(type))) {
            server.log().println("[stand-in]   load_promotion: " + name + " is " + type + ", excluded by type=" + filter);
            return Response.empty(204);
        }
        if (!"recommended".equals(type)) {
            throw new IllegalArgumentException("breakpoint " + name + " is " + type + ", which has no pages");
        }

        Map<?, ?> presentation = (Map<?, ?>) promotion.get("presentation");
        List<Object> apps = new ArrayList<Object>((List<?>) presentation.get("recommendations"));
        Object more = data.withBase(((Map<?, ?>) entry).get("moreRecommendations"));
        if (more instanceof List) {
            apps.addAll((List<?>) more);
        }
        int size = ((Number) ((Map<?, ?>) presentation.get("page")).get("size")).intValue();
        int count = (apps.size() + size - 1) / size;
        if (page < 0 || page >= count) {
            server.log().println("[stand-in]   load_promotion: " + name + " has no page " + page + " (" + count + " pages)");
            return Response.empty(204);
        }
        int from = page * size;
        int to = Math.min(from + size, apps.size());
        Map<String, Object> pageObject = new LinkedHashMap<String, Object>();
        pageObject.put("size", (long) size);
        pageObject.put("count", (long) count);
        pageObject.put("currentPage", (long) page);
        pageObject.put("cursor", String.valueOf(to));
        Map<String, Object> cutPresentation = new LinkedHashMap<String, Object>();
        for (Map.Entry<?, ?> e : presentation.entrySet()) {
            cutPresentation.put(String.valueOf(e.getKey()), e.getValue());
        }
        cutPresentation.put("recommendations", new ArrayList<Object>(apps.subList(from, to)));
        cutPresentation.put("page", pageObject);
        Map<String, Object> cutPromotion = new LinkedHashMap<String, Object>();
        for (Map.Entry<?, ?> e : promotion.entrySet()) {
            cutPromotion.put(String.valueOf(e.getKey()), e.getValue());
        }
        cutPromotion.put("presentation", cutPresentation);
        answer.put("promotion", cutPromotion);
        server.log().println("[stand-in]   load_promotion: " + name + " page " + page + " of " + count
                + " (apps " + from + ".." + (to - 1) + ", cursor received " + request.queryParameter("cursor") + ")");
        return Response.json(200, answer);
    }
}
