/*
 * Drives one interstitial through two taps on its call-to-action: first while only a store
 * activity can handle the promoted app's store link with referrer, then after a launcher activity
 * is registered for the promoted package. Each @Before initializes the SDK against the shared
 * server, which starts once, is reused by later tests and stops after the class. It also attaches
 * a listener that records clicked breakpoint names, which @After detaches. showInterstitial
 * captures the intent the SDK starts from a resumed game and builds the screen from it.
 * tapCallToAction clears the server's requests before each tap, so awaitClick reads only that
 * tap's report.
 */
package com.quaderia.sdk.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.quaderia.sdk.SdkTestSupport;
import com.quaderia.sdk.SimpleXplodeListener;
import com.quaderia.sdk.Xplode;
import com.quaderia.sdk.XplodeListener;
import com.quaderia.stubs.server.Request;
import com.quaderia.stubs.server.StandInServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * A tap on the interstitial's call-to-action (the stand-in server's "interstitial" breakpoint)
 * opens the promoted app: through its launch intent when it is installed, else through its store
 * page with the referrer; the listener hears of the click and /promo_click says whether the app
 * could be opened.
 */
@RunWith(RobolectricTestRunner.class)
// Real text measuring: the rating stars are sized from the glyph's bounds.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InterstitialClickTest {

    private static final String PACKAGE = "com.quaderia.sample.puzzle";
    /**
     * The store is registered for exactly this URI, so an opened intent whose data equals it shows
     * that the referrer was appended.
     */
    private static final String STORE_PAGE = "market://details?id=" + PACKAGE + "&referrer=utm_source=stand-in";

    private StandInServer server;
    private ActivityController<PromotionActivity> screen;
    private Application app;
    /**
     * Synchronized so the listener's adds and the test's reads need no other locking, whatever
     * thread the SDK calls the listener on.
     */
    private final List<String> clicked = Collections.synchronizedList(new ArrayList<String>());
    private final XplodeListener listener = new SimpleXplodeListener() {
        @Override
        public void onPromotionClicked(String breakpoint) {
            clicked.add(breakpoint);
        }
    };

    @Before
    public void initSdk() throws Exception {
        // Reuses a server that is already running, so the SDK and its requests stay on one server
        // across the class's tests.
        if (StandInServer.current() == null) {
            StandInServer.start(0);
        }
        server = StandInServer.current();
        app = SdkTestSupport.installAgainst(server);
        Xplode.initialize(app, StandInServer.DEFAULT_HANDLE, StandInServer.DEFAULT_SECRET);
        // Waits for initialization before adding the listener and showing any promotion.
        SdkTestSupport.runUntil(Xplode::isInitialized);
        Xplode.addStatusListener(listener);
    }

    @After
    public void removeListener() {
        // Without this, each test would leave one more listener registered on the SDK.
        Xplode.removeStatusListener(listener);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void opensTheStorePageWhileTheAppIsMissingThenTheInstalledApp() throws Exception {
        // A store that opens the app's page; the target's plain link (no referrer) resolves to nothing.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.store";
        store.activityInfo.name = "com.store.Details";
        // Only this URI resolves, so a launch of the store link without the referrer would find no
        // activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)), store);
        showInterstitial();

        Intent opened = tapCallToAction();
        Request click = awaitClick();

        assertEquals(STORE_PAGE, opened.getDataString());
        // False because the package has no launcher activity yet.
        assertEquals(Boolean.FALSE, click.json().get("installed"));
        assertEquals("stand-in-interstitial-target", click.json().get("tracking"));
        // The click may reach the listener after performClick returns, so the test polls before
        // comparing.
        SdkTestSupport.runUntil(() -> !clicked.isEmpty());
        assertEquals(Collections.singletonList("interstitial"), clicked);

        // Once the app is installed, its launch intent comes before the store.
        ComponentName main = new ComponentName(PACKAGE, PACKAGE + ".Main");
        // Both the activity and its MAIN/LAUNCHER filter are needed before the package manager can
        // give the package a launch intent.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        // The same screen is tapped again; the cleared requests make awaitClick return this tap's
        // report rather than the first one.
        opened = tapCallToAction();
        click = awaitClick();

        assertEquals(main, opened.getComponent());
        assertEquals(Boolean.TRUE, click.json().get("installed"));
    }

    /** Shows the "interstitial" breakpoint from a game. */
    private void showInterstitial() throws Exception {
        // A set-up game activity plus onResume gives the SDK a foreground activity to show the
        // promotion from.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Xplode.onResume(game);
        Xplode.showPromotion(game, "interstitial");
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] shown = new Intent[1];
        SdkTestSupport.runUntil(() -> (shown[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertNotNull("the interstitial was not shown", shown[0]);
        // Robolectric records started activities without running them, so the screen is built from
        // the captured intent.
        screen = Robolectric.buildActivity(PromotionActivity.class, shown[0]).setup();
    }

    /** Taps the call-to-action and returns what it opened. */
    private Intent tapCallToAction() {
        server.clearRequests();

        screen.get().findViewById(800).performClick();

        // getNextStartedActivity removes the intent it returns, so the second tap reads only its
        // own launch.
        Intent opened = shadowOf(screen.get()).getNextStartedActivity();
        assertNotNull("nothing was opened", opened);
        return opened;
    }

    private Request awaitClick() throws InterruptedException {
        SdkTestSupport.runUntil(() -> !server.requests("promo_click").isEmpty());
        // Turns a wait that ended without any report into a named failure.
        assertTrue("no /promo_click", !server.requests("promo_click").isEmpty());
        return server.requests("promo_click").get(0);
    }
}
