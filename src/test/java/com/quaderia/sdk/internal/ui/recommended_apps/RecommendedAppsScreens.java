package com.quaderia.sdk.internal.ui.recommended_apps;

import static org.junit.Assert.assertTrue;

import com.quaderia.sdk.SdkTestSupport;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion.RecommendedApp;
import com.quaderia.sdk.internal.views.recommended_apps.RecommendedAppView;
import com.quaderia.sdk.internal.views.recommended_apps.RecommendedAppsViewPager;
import com.quaderia.sdk.promotion.PromotionActivity;
import com.quaderia.stubs.server.Request;
import com.quaderia.stubs.server.StandInServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the recommended-apps tests read off a shown screen. */
final class RecommendedAppsScreens {

    /** The stand-in data file's recommended apps, in order. */
    static final List<String> TITLES = Arrays.asList("Marble Run", "Word Garden", "Sky Hopper",
            "Tile Tumble", "Pocket Chef", "Star Sailor", "Block Forge");

    private RecommendedAppsScreens() {
    }

    static RecommendedAppsPresenter presenterOf(PromotionActivity activity) {
        try {
            // Read by reflection. The cast throws ClassCastException if the handler in place is
            // not a RecommendedAppsPresenter.
            Field handler = PromotionActivity.class.getDeclaredField("lifecycleHandler");
            handler.setAccessible(true);
            return (RecommendedAppsPresenter) handler.get(activity);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure becomes a test failure that carries its cause.
            throw new AssertionError(e);
        }
    }

    /** The card the pager holds for the position. */
    static RecommendedAppView cardAt(RecommendedAppsPresenter presenter, int position) {
        // Only the pager's attached children are searched. If the card for a position is not laid
        // out, this ends in the AssertionError. If two cards share a title, the first child wins.
        RecommendedAppsViewPager pager = presenter.views.pager;
        RecommendedApp app = (RecommendedApp) presenter.pagerAdapter.apps.get(position);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecommendedAppView card = (RecommendedAppView) pager.getChildAt(i);
            if (app.title.equals(card.title.getText().toString())) {
                return card;
            }
        }
        throw new AssertionError("no card for " + app.title);
    }

    static List<String> titlesOf(List<?> apps) {
        List<String> titles = new ArrayList<String>();
        for (Object app : apps) {
            // Each entry must be a RecommendedApp, or the cast throws.
            titles.add(((RecommendedApp) app).title);
        }
        return titles;
    }

    /** The first request to the endpoint since the server's list was last cleared. */
    static Request awaitRequest(StandInServer server, String endpoint) throws InterruptedException {
        // runUntil may stop without the request arriving. The assert that follows turns that case
        // into a clear failure, and index 0 is then the earliest request since the last clear.
        SdkTestSupport.runUntil(() -> !server.requests(endpoint).isEmpty());
        assertTrue("no " + endpoint + " request", !server.requests(endpoint).isEmpty());
        return server.requests(endpoint).get(0);
    }
}
