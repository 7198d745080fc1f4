package com.quaderia.sdk.internal.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.quaderia.sdk.PromotionPresentFailedReason;
import com.quaderia.sdk.Xplode;
import com.quaderia.sdk.internal.Incendio;
import com.quaderia.sdk.internal.Reducio;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.InterstitialPromotion;
import com.quaderia.sdk.internal.promo.model.properties.BreakpointSettings;
import com.quaderia.stubs.server.StandInServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Loading a promotion: the breakpoint-name rule, the sampling draw before a presentation, and a
 * breakpoint loaded from the stand-in server into the breakpoint cache.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionLoadingTest {

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void breakpointNamesAllowLettersDigitsAndSeparatorsOnly() {
        assertTrue(Flipendo.Lordeza(""));
        assertTrue(Flipendo.Lordeza("_default_grid"));
        assertTrue(Flipendo.Lordeza("level-1:end_boss"));
        assertFalse(Flipendo.Lordeza("level 1"));
        assertFalse(Flipendo.Lordeza("level.1"));
        assertFalse(Flipendo.Lordeza(null));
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
            @com.quaderia.sdk.dependencies.Tergeo.Lordeza.Silencio
            public void onFailed(com.quaderia.sdk.internal.Orchideous.Flipendo.Scruge event) {
                failures.add(event.Orchideous);
            }
        };
        com.quaderia.sdk.internal.Pack sdk = com.quaderia.sdk.internal.Pack.Lordeza(app);
        Incendio.Lordeza().Lordeza(subscriber);
        sdk.Mobilicorpus = true;
        try {
            // A frequency of 0 loses every draw, so not even the visibility check runs.
            com.quaderia.sdk.internal.Pack.Levicorpus().Lordeza(activity, neverSampled, false);
            assertTrue(failures.isEmpty());

            // Ignoring sampling goes on to the check, which finds a promotion already open.
            com.quaderia.sdk.internal.Pack.Levicorpus().Lordeza(activity, neverSampled, true);
            assertEquals(Collections.singletonList(PromotionPresentFailedReason.ALREADY_VISIBLE), failures);
        } finally {
            sdk.Mobilicorpus = false;
            Incendio.Lordeza().Orchideous(subscriber);
        }
    }

    @Test
    public void aBreakpointLoadedFromTheServerLandsInTheBreakpointCache() throws Exception {
        Application app = initialiseAgainstStandIn();
        File cached = new File(Lordeza_2.Lordeza(app), "interstitial");

        com.quaderia.sdk.internal.Pack.Levicorpus().Lordeza(app, Collections.singletonMap("interstitial", 1));
        long deadline = System.currentTimeMillis() + 15000;
        while (!cached.exists() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The file is written and closed by one runnable; give it the moment to finish.
        Thread.sleep(200);

        Breakpoint breakpoint = Lordeza_2.Lordeza(app, "interstitial");
        assertNotNull("interstitial was not cached", breakpoint);
        assertEquals("interstitial", breakpoint.Orchideous);
        assertEquals("stand-in-interstitial-breakpoint", breakpoint.Tergeo.Incarcerous);
        assertTrue(breakpoint.Tergeo.Tergeo > System.currentTimeMillis());
        InterstitialPromotion promotion = (InterstitialPromotion) breakpoint.Flipendo;
        assertEquals("stand-in-interstitial", promotion.Tergeo());
        assertEquals("Sample Puzzle", promotion.Tergeo);
        assertEquals(StandInServer.current().baseUrl() + "/img/icon.png", promotion.Flipendo.Lordeza);
        assertEquals(2, promotion.Lordeza(1).size());
    }

    /**
     * Points the SDK at the stand-in server through its preferences and initialises it. The SDK
     * keeps one instance per process, so a later call finds it initialised already.
     */
    private static Application initialiseAgainstStandIn() throws Exception {
        if (StandInServer.current() == null) {
            StandInServer.start(0);
        }
        String base = StandInServer.current().baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        Reducio.Lordeza(app).edit()
                .putString("core_url", base + "/rest/v2/core")
                .putString("analytics_url", base + "/rest/v2/analytics")
                .commit();
        Xplode.initialize(app, StandInServer.DEFAULT_HANDLE, StandInServer.DEFAULT_SECRET);
        // The configuration is read by the initialisation task; requests made before it ends
        // would keep the default URLs.
        long deadline = System.currentTimeMillis() + 15000;
        while (!Xplode.isInitialized() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("the SDK did not initialise against the stand-in server", Xplode.isInitialized());
        return app;
    }
}
