package com.quaderia.sdk.internal.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.quaderia.sdk.PromotionPresentFailedReason;
import com.quaderia.sdk.SdkTestSupport;
import com.quaderia.sdk.Xplode;
import com.quaderia.sdk.dependencies.squareup.otto.Subscribe;
import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.XplodeCore;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.network.requests.LoadPromotionRequest;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.InterstitialPromotion;
import com.quaderia.sdk.internal.promo.model.properties.BreakpointSettings;
import com.quaderia.sdk.internal.utils.ApiConfig;
import com.quaderia.stubs.server.Response;
import com.quaderia.stubs.server.StandInServer;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Loading a promotion: the breakpoint-name rule, the sampling draw before a presentation, a
 * breakpoint loaded from the stand-in server into the breakpoint cache, and a load answered 300.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionLoadingTest {

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void breakpointNamesAllowLettersDigitsAndSeparatorsOnly() {
        assertTrue(PromotionManager.isValidBreakpointName(""));
        assertTrue(PromotionManager.isValidBreakpointName("_default_grid"));
        assertTrue(PromotionManager.isValidBreakpointName("level-1:end_boss"));
        assertFalse(PromotionManager.isValidBreakpointName("level 1"));
        assertFalse(PromotionManager.isValidBreakpointName("level.1"));
        assertFalse(PromotionManager.isValidBreakpointName(null));
    }

    @Test
    public void aSampledOutPresentationStopsBeforeAnyCheck() throws Exception {
        Application app = initialiseAgainstStandIn();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Breakpoint neverSampled = new Breakpoint("level_end", new BreakpointSettings(
                "{\"frequency\":0,\"cacheResources\":false,\"cacheExpiration\":0,"
                        + "\"reloadOnPresent\":false,\"checkForContentHashMatchOnPresent\":false}"), null);
        final List<PromotionPresentFailedReason> failures =
                Collections.synchronizedList(new ArrayList<PromotionPresentFailedReason>());
        Object subscriber = new Object() {
            @Subscribe
            public void onFailed(PromotionEvents.PromotionPresentFailedEvent event) {
                failures.add(event.reason);
            }
        };
        XplodeCore sdk = XplodeCore.getInstance(app);
        EventBus.getInstance().register(subscriber);
        sdk.promotionIsOpen = true;
        try {
            // A frequency of 0 loses every draw, so not even the visibility check runs.
            XplodeCore.getPromotionManager().presentPromotion(activity, neverSampled, false);
            assertTrue(failures.isEmpty());

            // Ignoring sampling goes on to the check, which finds a promotion already open.
            XplodeCore.getPromotionManager().presentPromotion(activity, neverSampled, true);
            assertEquals(Collections.singletonList(PromotionPresentFailedReason.ALREADY_VISIBLE), failures);

            // A breakpoint without settings is never sampled out either.
            failures.clear();
            XplodeCore.getPromotionManager().presentPromotion(activity, new Breakpoint("level_end", null, null), false);
            assertEquals(Collections.singletonList(PromotionPresentFailedReason.ALREADY_VISIBLE), failures);
        } finally {
            sdk.promotionIsOpen = false;
            EventBus.getInstance().unregister(subscriber);
        }
    }

    @Test
    public void aBreakpointLoadedFromTheServerLandsInTheBreakpointCache() throws Exception {
        Application app = initialiseAgainstStandIn();
        XplodeCore.getPromotionManager().loadBreakpoints(app, Collections.singletonMap("interstitial", 1));
        SdkTestSupport.runUntil(() -> PromotionLoader.loadBreakpoint(app, "interstitial") != null);
        Breakpoint breakpoint = PromotionLoader.loadBreakpoint(app, "interstitial");
        assertNotNull("interstitial was not cached", breakpoint);
        assertEquals("interstitial", breakpoint.name);
        assertEquals("stand-in-interstitial-breakpoint", breakpoint.settings.tracking);
        assertTrue(breakpoint.settings.cacheExpiration > System.currentTimeMillis());
        InterstitialPromotion promotion = (InterstitialPromotion) breakpoint.promotion;
        assertEquals("stand-in-interstitial", promotion.getTracking());
        assertEquals("Sample Puzzle", promotion.productTitle);
        assertEquals(StandInServer.current().baseUrl() + "/img/icon.png", promotion.icon.url);
        assertEquals(2, promotion.getScreenshots(1).size());
    }

    @Test
    public void aPageLoadAnsweredWithA300IsClearedSoItCanBeAskedForAgain() throws Exception {
        initialiseAgainstStandIn();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PromotionManager manager = XplodeCore.getPromotionManager();
        // A 300 with no place to go to is read as an answer, not as an I/O error.
        StandInServer.current().handle("moved_promotion", request -> Response.empty(300));
        LoadPromotionRequest loader = new LoadPromotionRequest(
                ApiConfig.getInstance().coreUrl + "/moved_promotion?breakpoint=recommended&page=1", 1, activity, "recommended");
        new LoadRequestTask(manager, new WeakReference(activity), loader).run();
        assertNull(loader.getResult());
        assertEquals(1, StandInServer.current().requests("moved_promotion").size());
        assertFalse(manager.pendingRequests.containsKey(loader.getCacheKey()));
    }

    /**
     * Points the SDK at the stand-in server through its preferences and initialises it. The SDK
     * keeps one instance per process, so a later call finds it initialised already.
     */
    private static Application initialiseAgainstStandIn() throws Exception {
        if (StandInServer.current() == null) {
            // The SDK reads its URLs once per process: after an earlier test has initialised it
            // against a stand-in, the server has to listen where that one did.
            int port = 0;
            if (Xplode.isInitialized()) {
                URI core = URI.create(ApiConfig.getInstance().coreUrl);
                port = "127.0.0.1".equals(core.getHost()) ? core.getPort() : 0;
            }
            StandInServer.start(port);
        }
        Application app = SdkTestSupport.installAgainst(StandInServer.current());
        Xplode.initialize(app, StandInServer.DEFAULT_HANDLE, StandInServer.DEFAULT_SECRET);
        // The configuration is read by the initialisation task; requests made before it ends
        // would keep the default URLs.
        SdkTestSupport.runUntil(Xplode::isInitialized);
        assertTrue("the SDK did not initialise against the stand-in server", Xplode.isInitialized());
        return app;
    }
}
