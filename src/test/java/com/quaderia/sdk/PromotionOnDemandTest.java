/*
 * Checks that turning off the launch preload defers promotion loading to the first show. The SDK
 * is initialised with preloading off, and the test confirms that nothing was fetched or cached. A
 * show from a resumed activity must then send one load request naming the interstitial and start
 * PromotionActivity. Building that activity from the started intent presents the promotion, which
 * is seen as one promo_present request. The breakpoint is then cached.
 */
package com.quaderia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.quaderia.sdk.promotion.PromotionActivity;
import com.quaderia.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * With preloading turned off before initialize, nothing is fetched at launch and a show loads
 * its breakpoint from the stand-in server on demand, then presents it.
 */
@RunWith(RobolectricTestRunner.class)
// Real text measuring, as the interstitial's rating stars need.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromotionOnDemandTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void aShowLoadsTheBreakpointAndPresentsIt() throws Exception {
        StandInServer server = StandInServer.start(0);
        Application app = SdkTestSupport.installAgainst(server);
        // Must come before initialize, which starts the launch preload.
        Xplode.preloadPromotionsOnLaunch(false);
        Xplode.initialize(app, StandInServer.DEFAULT_HANDLE, StandInServer.DEFAULT_SECRET);
        SdkTestSupport.runUntil(Xplode::isInitialized);
        assertTrue(Xplode.isInitialized());
        // No multi-promotion load at launch and nothing cached show that the preload did not run.
        assertTrue(server.requests("load_multi_promotion").isEmpty());
        assertFalse(Xplode.isPromotionCached("interstitial"));

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Without a resumed activity the show would be refused.
        Xplode.onResume(game);
        Xplode.showPromotion(game, "interstitial");
        // The show loads first, so the test polls until an activity start is queued.
        SdkTestSupport.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(1, server.requests("load_multi_promotion").size());
        // The body is passed as the message so a failure prints what was asked for.
        String asked = server.requests("load_multi_promotion").get(0).body();
        assertTrue(asked, asked.contains("\"interstitial\""));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("PromotionActivity started", started);
        // The SDK only queues the start; building PromotionActivity from the intent opens it,
        // which sends the present report.
        Robolectric.buildActivity(PromotionActivity.class, started).setup();
        SdkTestSupport.runUntil(() -> !server.requests("promo_present").isEmpty());
        assertEquals(1, server.requests("promo_present").size());
        // The load made for the show left the breakpoint in the cache.
        assertTrue(Xplode.isPromotionCached("interstitial"));
    }
}
