package com.quaderia.sdk.internal.ui.recommended_apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.quaderia.sdk.SdkTestSupport;
import com.quaderia.sdk.Xplode;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion.RecommendedApp;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.promo.model.properties.BreakpointSettings;
import com.quaderia.sdk.promotion.PromotionActivity;
import com.quaderia.stubs.server.Request;
import com.quaderia.stubs.server.StandInServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The recommended-apps screen started with the stand-in server's "recommended" breakpoint (seven
 * apps, three a page): the last page loaded takes the loader card's place and ends the paging;
 * on resume the badge reply colours the badge and marks the apps the server knows as read; a
 * page shorter than the page size counts its own unread apps.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendedAppsPagingTest {

    private StandInServer server;
    private Application app;

    @Before
    public void initSdk() throws Exception {
        app = SdkTestSupport.initializedAgainstStandIn();
        server = StandInServer.current();
        assertTrue("initialised against the stand-in", Xplode.isInitialized());
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void theLastPageTakesTheLoaderCardsPlaceAndTheLoaderGoes() throws Exception {
        ActivityController<PromotionActivity> screen = show();
        RecommendedAppsPresenter presenter = RecommendedAppsScreens.presenterOf(screen.get());
        RecommendedAppsPagerAdapter pages = presenter.pagerAdapter;

        presenter.views.pager.setCurrentItem(3, false);
        SdkTestSupport.runUntil(() -> pages.apps.size() == 6);
        server.clearRequests();
        presenter.views.pager.setCurrentItem(6, false);
        SdkTestSupport.runUntil(() -> pages.apps.size() == 7);

        // The request carries the cursor the previous page came with.
        Request load = RecommendedAppsScreens.awaitRequest(server, "load_promotion");
        assertEquals("2", load.queryParameter("page"));
        assertEquals("6", load.queryParameter("cursor"));
        // The loader card now shows the last app, and no loader follows it.
        assertEquals(RecommendedAppsScreens.TITLES, RecommendedAppsScreens.titlesOf(pages.apps));
        assertEquals(7, pages.getCount());
        assertFalse(pages.hasMore);
        assertEquals("Block Forge", RecommendedAppsScreens.cardAt(presenter, 6).title.getText().toString());
        assertEquals(View.VISIBLE, RecommendedAppsScreens.cardAt(presenter, 6).button.getVisibility());
        assertEquals(2, presenter.promotion.currentPage);
        close(screen);
    }

    @Test
    public void onResumeTheBadgeReplyColoursTheBadgeAndMarksTheAppsItKnowsRead() throws Exception {
        ActivityController<PromotionActivity> screen = show();
        RecommendedAppsPresenter presenter = RecommendedAppsScreens.presenterOf(screen.get());
        assertEquals(Color.parseColor("#FFEB3B"), presenter.views.header.badgeText.getCurrentTextColor());

        // The first resume after a pause sends the apps held. The server has not seen them (no
        // other test resumes a second time), so the badge stays, in the reply's colour.
        server.clearRequests();
        screen.pause();
        screen.resume();
        Request badge = RecommendedAppsScreens.awaitRequest(server, "recommended_apps_badge");
        assertEquals(Arrays.asList("stand-in-recommended-1", "stand-in-recommended-2", "stand-in-recommended-3"),
                sorted((List<?>) badge.json().get("trackingList")));
        SdkTestSupport.runUntil(() -> presenter.views.header.badgeText.getCurrentTextColor() == Color.WHITE);
        assertEquals(Color.WHITE, presenter.views.header.badgeText.getCurrentTextColor());
        assertTrue(presenter.badgeVisible);
        assertTrue(presenter.promotion.getUnreadCount() > 0);

        // The next time the server knows them all: every app is read and the badge goes.
        server.clearRequests();
        screen.pause();
        screen.resume();
        RecommendedAppsScreens.awaitRequest(server, "recommended_apps_badge");
        SdkTestSupport.runUntil(() -> !presenter.badgeVisible);
        assertFalse(presenter.badgeVisible);
        for (RecommendedApp app : presenter.promotion.recommendedApps) {
            assertTrue(app.title, app.read);
        }
        assertEquals(0, presenter.promotion.getUnreadCount());
        close(screen);
    }

    @Test
    public void aPageWithFewerAppsThanThePageSizeCountsTheAppsItHas() throws Exception {
        JSONObject promotion = recommended().getJSONObject("promotion");
        promotion.getJSONObject("presentation").getJSONArray("recommendations").remove(2);

        assertEquals(2, ((RecommendedAppsPromotion) Promotion.fromJson(promotion.toString())).getUnreadCount());
    }

    /**
     * Starts the promotion screen as the SDK does, with the breakpoint parsed from the stand-in
     * server's load_multi_promotion answer, up to its first layout.
     */
    private ActivityController<PromotionActivity> show() throws Exception {
        JSONObject recommended = recommended();
        Breakpoint breakpoint = new Breakpoint("recommended",
                new BreakpointSettings(recommended.getJSONObject("breakpointSettings").toString()),
                Promotion.fromJson(recommended.getJSONObject("promotion").toString()));
        Intent intent = new Intent(app, PromotionActivity.class)
                .putExtra(PromotionActivity.PARAM_CALLING_ACTIVITY, "caller")
                .putExtra(PromotionActivity.PARAM_BREAKPOINT, breakpoint);
        ActivityController<PromotionActivity> screen = Robolectric.buildActivity(PromotionActivity.class, intent).setup();
        SdkTestSupport.runUntil(() -> RecommendedAppsScreens.presenterOf(screen.get()).pagerAdapter != null);
        return screen;
    }

    /** The "recommended" breakpoint of the stand-in server's load_multi_promotion answer. */
    private JSONObject recommended() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/rest/v2/core/load_multi_promotion").openConnection();
        connection.setRequestProperty("X-Quaderia-App", StandInServer.DEFAULT_HANDLE);
        connection.setRequestProperty("X-Quaderia-Secret", StandInServer.DEFAULT_SECRET);
        String body;
        try (InputStream in = connection.getInputStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        return new JSONObject(body).getJSONObject("breakpoints").getJSONObject("recommended");
    }

    private static void close(ActivityController<PromotionActivity> screen) {
        screen.pause();
        screen.get().finish();
        screen.stop().destroy();
    }

    private static List<String> sorted(List<?> ids) {
        List<String> out = new ArrayList<String>();
        for (Object id : ids) {
            out.add(String.valueOf(id));
        }
        Collections.sort(out);
        return out;
    }
}
