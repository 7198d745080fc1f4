package com.quaderia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.quaderia.sdk.promotion.PromotionActivity;
import com.quaderia.stubs.server.StandInServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Xplode.showPromotion as a game calls it, with the breakpoints preloaded at launch from the
 * stand-in server: the interstitial opens in PromotionActivity and is dismissed; a second show
 * while it is open, a show while every activity is paused, a bad name and a breakpoint the
 * server doesn't hold are refused with their reasons.
 */
@RunWith(RobolectricTestRunner.class)
// Real text measuring, as the interstitial's rating stars need.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PromotionShowTest {

    private Application app;
    private StandInServer server;
    private Activity game;
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    private final XplodeListener listener = new SimpleXplodeListener() {
        @Override
        public void onPromotionPresentFailed(String breakpoint, PromotionPresentFailedReason reason) {
            heard.add("failed " + breakpoint + " " + reason);
        }

        @Override
        public void onPromotionClosed(String breakpoint) {
            heard.add("closed " + breakpoint);
        }
    };

    @Before
    public void initSdk() throws Exception {
        if (StandInServer.current() == null) {
            StandInServer.start(0);
        }
        server = StandInServer.current();
        app = SdkTestSupport.installAgainst(server);
        Xplode.addStatusListener(listener);
        Xplode.initialize(app, StandInServer.DEFAULT_HANDLE, StandInServer.DEFAULT_SECRET);
        // The launch preload caches every breakpoint the server holds.
        SdkTestSupport.runUntil(() -> Xplode.isInitialized() && Xplode.isPromotionCached("interstitial"));
        assertEquals(1, server.requests("load_multi_promotion").size());
        assertTrue("interstitial preloaded", Xplode.isPromotionCached("interstitial"));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Xplode.onResume(game);
    }

    @After
    public void tearDown() {
        Xplode.onPause(game);
        Xplode.removeStatusListener(listener);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /**
     * Robolectric gives each test method a fresh application and files while the SDK keeps the
     * first one's, so the cases needing the preloaded breakpoint share this method, run first.
     */
    @Test
    public void aShowOpensTheInterstitialRefusesASecondShowAndDismisses() throws Exception {
        Xplode.showPromotion(game, "interstitial");
        SdkTestSupport.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("PromotionActivity started", started);
        assertEquals(PromotionActivity.class.getName(), started.getComponent().getClassName());
        PromotionActivity screen = Robolectric.buildActivity(PromotionActivity.class, started).setup().get();

        SdkTestSupport.runUntil(() -> !server.requests("promo_present").isEmpty());
        assertEquals(1, server.requests("promo_present").size());
        assertTrue(Xplode.isPromotionOpen());
        assertTrue(Xplode.isPromotionCached("interstitial"));

        // Another show while the promotion is open is refused.
        Xplode.showPromotion(game, "interstitial");
        SdkTestSupport.runUntil(() -> !heard.isEmpty());
        assertEquals(List.of("failed interstitial ALREADY_VISIBLE"), heard);
        assertTrue(Xplode.isPromotionOpen());

        Xplode.dismissPromotion();
        SdkTestSupport.runUntil(() -> heard.size() > 1);
        assertTrue(screen.isFinishing());
        assertEquals(List.of("failed interstitial ALREADY_VISIBLE", "closed interstitial"), heard);
        assertFalse(Xplode.isPromotionOpen());

        // With the game's only activity paused, nothing is shown.
        heard.clear();
        Xplode.onPause(game);
        Xplode.showPromotion(game, "interstitial");
        SdkTestSupport.runUntil(() -> !heard.isEmpty());
        assertEquals(List.of("failed interstitial ALL_ACTIVITIES_PAUSED"), heard);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void refusesBadNamesAndBreakpointsTheServerDoesNotHold() throws Exception {
        Xplode.showPromotion(game, "level 1");
        SdkTestSupport.runUntil(() -> !heard.isEmpty());
        Xplode.showPromotion(game, "unknown_level");
        SdkTestSupport.runUntil(() -> heard.size() > 1);
        assertEquals(List.of("failed level 1 INVALID_CHARACTERS", "failed unknown_level NO_PROMOTION"), heard);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
