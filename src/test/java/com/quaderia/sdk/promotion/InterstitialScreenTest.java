/*
 * Builds PromotionActivity directly from an intent that carries a Breakpoint parsed from inline
 * JSON, and checks what the screen shows, what it reports and how it closes. The @Before
 * initializes the SDK against the shared server, whose base URL also serves the icon and
 * screenshots named in that JSON. @After resets the promotion orientation to 0 so one test's
 * setting does not reach the next, and the server stops once after the class. The first test moves
 * the close control from countdown to cross to finish by advancing the main looper's clock. The
 * second test reads only the orientation requested after create().
 */
package com.quaderia.sdk.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaderia.sdk.SdkTestSupport;
import com.quaderia.sdk.Xplode;
import com.quaderia.sdk.dependencies.v4.view.ViewPager;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.promo.model.properties.BreakpointSettings;
import com.quaderia.sdk.internal.views.CirclePageIndicator;
import com.quaderia.stubs.server.StandInServer;

import java.time.Duration;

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
 * PromotionActivity started with an interstitial breakpoint reports the presentation and shows
 * the product title, the screenshot pager with its page indicator and a close countdown that
 * turns into a cross, which closes the screen; the activity takes the orientation set through
 * setPromotionOrientation.
 */
@RunWith(RobolectricTestRunner.class)
// Real text measuring: the rating stars are sized from the glyph's bounds.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InterstitialScreenTest {

    private StandInServer server;
    private Application app;

    @Before
    public void initSdk() throws Exception {
        app = SdkTestSupport.initializedAgainstStandIn();
        // initializedAgainstStandIn starts the server, so current() returns the one the SDK talks
        // to.
        server = StandInServer.current();
        assertTrue("initialised against the stand-in", Xplode.isInitialized());
    }

    @After
    public void resetOrientation() {
        Xplode.setPromotionOrientation(0);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void showsTitlePagerIndicatorAndCountdownThatCloses() throws Exception {
        // setup() takes the activity through create, start, resume and making it visible.
        ActivityController<PromotionActivity> controller = Robolectric.buildActivity(PromotionActivity.class, intent()).setup();
        PromotionActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();

        TextView title = (TextView) root.findViewById(703);
        assertEquals("Sample Puzzle", title.getText().toString());

        // The presentation is reported with the target's tracking id.
        SdkTestSupport.runUntil(() -> !server.requests("promo_present").isEmpty());
        String present = server.requests("promo_present").get(0).body();
        // The id is the target's tracking value, not the promotion's "t-promo" or the breakpoint's
        // "t-breakpoint".
        assertTrue(present, present.contains("\"trackingList\":[\"t-target\"]"));

        TextView close = (TextView) root.findViewById(100);
        CirclePageIndicator indicator = (CirclePageIndicator) root.findViewById(710);
        // The pager gets its adapter at the first layout; the countdown appears when the first
        // screenshot has loaded (or failed).
        ViewPager pager = findPager(root);
        SdkTestSupport.runUntil(() -> pager.getAdapter() != null && close.getVisibility() == View.VISIBLE);
        assertNotNull("pager adapter", pager.getAdapter());
        // Two pages, because both screenshot lists in the JSON hold two images, whichever
        // orientation is used.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // A non-zero height shows that the indicator was laid out, not only marked visible.
        assertTrue("indicator laid out", indicator.getHeight() > 0);

        // closeCountdown 3000 ms: the count shows whole seconds, then the cross.
        assertEquals(View.VISIBLE, close.getVisibility());
        // Allowing 1 to 4 keeps the check independent of how the remaining 3000 ms is rounded and
        // how much time has already passed.
        assertTrue(close.getText().toString(), close.getText().toString().matches("[1-4]"));
        close.performClick();
        // idle() runs pending tasks without moving the clock, so the countdown is still running.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("no close before the countdown ends", activity.isFinishing());

        // Five seconds is past the 3000 ms countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("\u00d7", close.getText().toString());
        close.performClick();
        // The finish comes after the exit animation, so the clock must move before isFinishing
        // turns true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("closed after the exit animation", activity.isFinishing());
    }

    @Test
    public void takesTheOrientationSetForPromotions() throws Exception {
        Xplode.setPromotionOrientation(2);
        // Only create() runs here, and the orientation is already requested by then.
        PromotionActivity landscape = Robolectric.buildActivity(PromotionActivity.class, intent()).create().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, landscape.getRequestedOrientation());

        // Any other non-zero value means portrait.
        Xplode.setPromotionOrientation(7);
        PromotionActivity portrait = Robolectric.buildActivity(PromotionActivity.class, intent()).create().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, portrait.getRequestedOrientation());
    }

    /**
     * The intent the SDK's presenter sends: the calling activity's key and the breakpoint, whose
     * settings and promotion are parsed from the server's JSON as the breakpoint loader does.
     */
    private Intent intent() throws Exception {
        // The image URLs point at this server, so the icon and screenshots load within the test.
        String base = server.baseUrl();
        String promotion = "{\"meta\":{\"type\":\"interstitial\",\"tracking\":\"t-promo\",\"formatVersion\":3},"
                + "\"presentation\":{"
                + "\"target\":{\"type\":\"app\",\"appNativeId\":\"com.example.puzzle\",\"link\":\"market://details?id=com.example.puzzle\",\"tracking\":\"t-target\"},"
                + "\"topBar\":{\"productDetail\":\"Puzzle\",\"productTitle\":\"Sample Puzzle\",\"icon\":{\"url\":\"" + base + "/img/icon.png\"},\"rating\":\"4.5\"},"
                + "\"actionButton\":{\"text\":\"INSTALL\",\"color\":\"#FFFFFF\",\"backgroundColor\":\"#2E7D32\"},"
                + "\"portraitScreenshots\":[{\"url\":\"" + base + "/img/portrait-1.png\"},{\"url\":\"" + base + "/img/portrait-2.png\"}],"
                + "\"landscapeScreenshots\":[{\"url\":\"" + base + "/img/landscape-1.png\"},{\"url\":\"" + base + "/img/landscape-2.png\"}],"
                + "\"footerBar\":{\"text\":\"Sponsored\",\"link\":\"market://details?id=com.example.puzzle\"},"
                + "\"promotionSettings\":{\"closeCountdown\":3000,\"advanceInterval\":0}}}";
        // 86400000 ms is 24 hours, so the cache expiry lies one day after now and stays valid
        // during the test.
        String settings = "{\"frequency\":1,\"cacheResources\":true,\"cacheExpiration\":" + (System.currentTimeMillis() + 86400000L)
                + ",\"reloadOnPresent\":false,\"checkForContentHashMatchOnPresent\":false,\"tracking\":\"t-breakpoint\"}";
        // The name "interstitial" is the breakpoint the screen reports and closes for.
        Breakpoint breakpoint = new Breakpoint("interstitial", new BreakpointSettings(settings), Promotion.fromJson(promotion));
        return new Intent(app, PromotionActivity.class)
                .putExtra(PromotionActivity.PARAM_CALLING_ACTIVITY, "caller")
                .putExtra(PromotionActivity.PARAM_BREAKPOINT, breakpoint);
    }

    /**
     * Depth-first search in child order; returns the first ViewPager found, or null when the tree
     * has none.
     */
    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager found = findPager(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
