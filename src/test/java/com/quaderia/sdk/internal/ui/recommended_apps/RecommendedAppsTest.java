package com.quaderia.sdk.internal.ui.recommended_apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.quaderia.sdk.SdkTestSupport;
import com.quaderia.sdk.Xplode;
import com.quaderia.sdk.promotion.PromotionActivity;
import com.quaderia.stubs.android.AndroidHttp;
import com.quaderia.stubs.server.Request;
import com.quaderia.stubs.server.StandInServer;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The recommended-apps promotion as a game shows it: the stand-in server's "recommended"
 * breakpoint (seven apps, three a page) comes up with the cards of page one and the badge, its
 * loader card brings page two, and a tap on a card is reported with its position.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendedAppsTest {

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void cardsOfPageOneThenTheLoaderBringsPageTwoAndATapIsReported() throws Exception {
        AndroidHttp.install();
        StandInServer server = StandInServer.start(0);
        Application app = SdkTestSupport.installAgainst(server);
        // Something that opens market links, so that an app's target can be opened.
        ComponentName store = new ComponentName(app.getPackageName(), "StoreActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);
        Xplode.initialize(app, StandInServer.DEFAULT_HANDLE, StandInServer.DEFAULT_SECRET);
        SdkTestSupport.runUntil(Xplode::isInitialized);

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Xplode.onResume(game);
        Xplode.showPromotion(game, "recommended");
        Intent[] shown = new Intent[1];
        SdkTestSupport.runUntil(() -> (shown[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertNotNull("the recommended apps were not shown", shown[0]);
        ActivityController<PromotionActivity> screen = Robolectric.buildActivity(PromotionActivity.class, shown[0]).setup();
        RecommendedAppsPresenter presenter = RecommendedAppsScreens.presenterOf(screen.get());
        SdkTestSupport.runUntil(() -> presenter.pagerAdapter != null);
        RecommendedAppsPagerAdapter pages = presenter.pagerAdapter;

        // Page one: its three cards and a trailing loader card; the badge counts the unread apps.
        assertEquals(RecommendedAppsScreens.TITLES.subList(0, 3), RecommendedAppsScreens.titlesOf(pages.apps));
        assertEquals(4, pages.getCount());
        assertEquals("Marble Run", RecommendedAppsScreens.cardAt(presenter, 0).title.getText().toString());
        assertTrue(presenter.badgeVisible);
        assertEquals(Integer.toString(presenter.promotion.getUnreadCount()),
                presenter.views.header.badgeText.getText().toString());

        // Paging to the loader card asks for page 1, whose cards follow the first three.
        server.clearRequests();
        presenter.views.pager.setCurrentItem(3, false);
        SdkTestSupport.runUntil(() -> pages.apps.size() == 6);
        Request load = RecommendedAppsScreens.awaitRequest(server, "load_promotion");
        assertEquals("recommended", load.queryParameter("breakpoint"));
        assertEquals("1", load.queryParameter("page"));
        assertEquals("!interstitial", load.queryParameter("type"));
        assertEquals(RecommendedAppsScreens.TITLES.subList(0, 6), RecommendedAppsScreens.titlesOf(pages.apps));
        assertEquals(7, pages.getCount());
        assertEquals("Tile Tumble", RecommendedAppsScreens.cardAt(presenter, 3).title.getText().toString());

        // A tap on the fifth card's button opens its app and reports its position.
        presenter.views.pager.setCurrentItem(4, false);
        SdkTestSupport.runUntil(() -> true);
        server.clearRequests();
        RecommendedAppsScreens.cardAt(presenter, 4).button.performClick();
        assertNotNull("the app was not opened", shadowOf(screen.get()).getNextStartedActivity());
        Request click = RecommendedAppsScreens.awaitRequest(server, "promo_click");
        assertEquals(4L, ((Number) click.json().get("position")).longValue());
        assertEquals("stand-in-recommended-5", click.json().get("tracking"));

        // Leaving reports the cards seen.
        screen.pause();
        List<?> seen = (List<?>) RecommendedAppsScreens.awaitRequest(server, "promo_present").json().get("trackingList");
        assertTrue(String.valueOf(seen), seen.contains("stand-in-recommended-1"));
        screen.get().finish();
        screen.stop().destroy();
    }
}
