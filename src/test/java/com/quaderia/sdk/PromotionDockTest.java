package com.quaderia.sdk;

import android.R;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.quaderia.sdk.dependencies.squareup.otto.Subscribe;

import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.XplodeCore;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.promo.PromotionLoader;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.ui.dock.PromotionDock;
import com.quaderia.sdk.internal.utils.HashUtils;
import com.quaderia.sdk.internal.views.ImmersiveView;
import com.quaderia.sdk.promotion.PromotionActivity;
import com.quaderia.stubs.server.Request;
import com.quaderia.stubs.server.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The promotion dock as an app uses it: set up over an activity for the stand-in server's grid
 * breakpoint, shown with a bounce, bounced, hidden, tapped open and removed; a recommended-apps
 * dock updated; a bad name and a breakpoint that no dock can show set up nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionDockTest {

    /**
     * The resumed activity of the current test; docks are set up over it and looked up by it.
     */
    private Activity activity;
    /**
     * Dock events as "willShow grid", "didHide grid" and so on, in arrival order; synchronized
     * because they are read and cleared from the test thread while posted elsewhere.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> failures = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Turns each of the four dock show/hide events into one line in events, prefixed by its phase
     * and followed by the breakpoint.
     */
    private final Object busSubscriber = new Object() {
        @Subscribe
        public void onShowStart(PromotionEvents.DockShowStartEvent event) {
            events.add("willShow " + event.breakpoint);
        }

        @Subscribe
        public void onShowFinished(PromotionEvents.DockShowFinishedEvent event) {
            events.add("didShow " + event.breakpoint);
        }

        @Subscribe
        public void onHideStart(PromotionEvents.DockHideStartEvent event) {
            events.add("willHide " + event.breakpoint);
        }

        @Subscribe
        public void onHideFinished(PromotionEvents.DockHideFinishedEvent event) {
            events.add("didHide " + event.breakpoint);
        }
    };

    /**
     * Keeps each present failure as "breakpoint REASON", e.g. "grid dock INVALID_CHARACTERS".
     */
    private final XplodeListener listener = new SimpleXplodeListener() {
        @Override
        public void onPromotionPresentFailed(String breakpoint, PromotionPresentFailedReason reason) {
            failures.add(breakpoint + " " + reason);
        }
    };

    @Before
    public void initialiseAndOpenAnActivity() throws Exception {
        // The server lives across the whole class and is stopped only in the AfterClass method, so
        // only the first test starts it.
        if (StandInServer.current() == null) {
            StandInServer.start(0);
        }
        Application app = SdkTestSupport.installAgainst(StandInServer.current());
        Xplode.initialize(app, StandInServer.DEFAULT_HANDLE, StandInServer.DEFAULT_SECRET);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Xplode.isInitialized();
            }
        });
        // The breakpoints the docks look up, fetched into the cache as the preload does.
        Map<String, Integer> wanted = new HashMap<String, Integer>();
        // One promotion is asked for at each breakpoint the tests use.
        wanted.put("grid", 1);
        wanted.put("interstitial", 1);
        wanted.put("recommended", 1);
        XplodeCore.getPromotionManager().loadBreakpoints(app, wanted);
        // A one-element array so the anonymous Callable can update the time of the last request.
        final long[] askedAt = {System.currentTimeMillis()};
        // Read back through this test's application: the SDK keeps the first test's application, so
        // isPromotionCached looks in that test's cache directory.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (String breakpoint : wanted.keySet()) {
                    // Every breakpoint must be readable from this test's application before the
                    // wait ends; one miss returns false and the next round tries again.
                    if (PromotionLoader.loadBreakpoint(app, breakpoint) == null) {
                        // A load still pending from an earlier test (its files are written before
                        // it stops being pending) filters this one out: ask again now and then.
                        if (System.currentTimeMillis() - askedAt[0] > 2000) {
                            XplodeCore.getPromotionManager().loadBreakpoints(app, wanted);
                            askedAt[0] = System.currentTimeMillis();
                        }
                        return false;
                    }
                }
                return true;
            }
        });
        // Loading sent requests; clearing them makes the promo_present counts in the tests start
        // from zero.
        StandInServer.current().clearRequests();

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        activity = controller.get();
        controller.create();
        // The content view is set between create and start so that R.id.content holds a
        // FrameLayout before the activity is shown; dockViewsIn searches from there.
        activity.setContentView(new FrameLayout(activity));
        controller.start().resume().visible();
        // The SDK is told the activity is resumed, which the dock calls act on.
        Xplode.onResume(activity);

        // The bus and listener outlive a test, so they are unregistered in After to keep one
        // test's events out of the next.
        EventBus.getInstance().register(busSubscriber);
        Xplode.addStatusListener(listener);
    }

    @After
    public void unsubscribe() {
        EventBus.getInstance().unregister(busSubscriber);
        Xplode.removeStatusListener(listener);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void setupOnTheGridBreakpointAddsTheDockOverTheActivity() throws Exception {
        PromotionDock dock = setUpGridDock();

        assertTrue(Xplode.hasPromotionDock(activity));
        assertFalse("set up hidden", Xplode.isPromotionDockVisible(activity));
        assertEquals("grid", dock.breakpoint.name);
        // The dock sits in its own popup window, which must be showing over the activity.
        assertTrue("the dock window is over the activity", dock.popup.isShowing());
        // Exactly one ImmersiveView is under the activity's content view.
        assertEquals(1, dockViewsIn(activity.findViewById(R.id.content)));
    }

    @Test
    public void showingWithBounceFiresTheShowEventsAndReportsThePresentOnce() throws Exception {
        final PromotionDock dock = setUpGridDock();

        Xplode.showPromotionDock(activity, PromotionDockAnimation.BOUNCE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("didShow grid");
            }
        });
        // The first recorded event is the show start, so nothing was reported before the show.
        assertEquals("willShow grid", events.get(0));
        assertTrue(Xplode.isPromotionDockVisible(activity));
        assertEquals(View.VISIBLE, dock.views.root.getVisibility());

        // A second show of the shown dock reports nothing more.
        Xplode.showPromotionDock(activity, PromotionDockAnimation.BOUNCE);
        // Lets the second show and anything it posts run before the present reports are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !StandInServer.current().requests("promo_present").isEmpty();
            }
        });
        // Gives a second present report time to arrive before the count is checked.
        Thread.sleep(500);
        List<Request> presents = StandInServer.current().requests("promo_present");
        assertEquals(1, presents.size());
        // The body is passed as the message so a failure prints what was sent.
        assertTrue(presents.get(0).body(), presents.get(0).body().contains("\"trackingList\":[]"));
        assertTrue(presents.get(0).body(), presents.get(0).body().contains("\"breakpoint\":\"grid\""));
    }

    @Test
    public void hidingTheShownDockMakesItInvisible() throws Exception {
        PromotionDock dock = setUpAndShowGridDock();

        Xplode.hidePromotionDock(activity, PromotionDockAnimation.SLIDE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("didHide grid");
            }
        });
        assertFalse(Xplode.isPromotionDockVisible(activity));
        assertTrue(Xplode.hasPromotionDock(activity));
        // The dock is hidden with INVISIBLE, not removed, which hasPromotionDock above confirms.
        assertEquals(View.INVISIBLE, dock.views.root.getVisibility());
    }

    @Test
    public void bounceRunsOnTheShownDockOnly() throws Exception {
        PromotionDock dock = setUpAndShowGridDock();
        // Taken after the show has settled, as the height the bounce must return to.
        int height = dock.popup.getHeight();

        // Robolectric ends animations at once; what stays is the dock's bounce bookkeeping: the
        // window doubled for the overshoot, then a copy of the dock covers the resize back.
        Xplode.bouncePromotionDock(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("bouncing", dock.animating);
        // The bounce doubles the window, e.g. 2 × 120 = 240 for a 120 px dock, to leave room for
        // the overshoot.
        assertEquals(2 * height, dock.popup.getHeight());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse("bounce over", dock.animating);
        assertEquals(height, dock.popup.getHeight());
        assertEquals(View.VISIBLE, dock.views.root.getVisibility());
        assertTrue(Xplode.isPromotionDockVisible(activity));

        // A hidden dock does not bounce.
        Xplode.hidePromotionDock(activity, PromotionDockAnimation.NONE);
        Xplode.bouncePromotionDock(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dock.animating);
    }

    @Test
    public void aTapOnTheDockOpensItsPromotionEnteringFromTheDock() throws Exception {
        PromotionDock dock = setUpAndShowGridDock();
        View view = dock.views.root;

        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart and 1 px away make a tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 11f, 10f, 0));

        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity takes the intent off the shadow's queue, so each round
                // stores what it got.
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(PromotionActivity.class.getName(), started[0].getComponent().getClassName());
        Breakpoint breakpoint = started[0].getParcelableExtra(PromotionActivity.PARAM_BREAKPOINT);
        assertEquals("grid", breakpoint.name);
        // The flag tells PromotionActivity it was opened from a dock.
        assertTrue(started[0].getBooleanExtra(PromotionActivity.PARAM_HAS_PROMOTION_DOCK, false));
    }

    @Test
    public void anUpdatedRecommendedAppsDockReadsTheAppsSeenInTheOldOne() throws Exception {
        PromotionDock dock = setUpDock("recommended");
        ((RecommendedAppsPromotion) dock.breakpoint.promotion).recommendedApps.get(0).seen = true;
        // A fresh copy read from the cache, in which no app carries the old in-memory flags.
        Breakpoint reloaded = PromotionLoader.loadBreakpoint(activity, "recommended");

        // The dock is found by the activity's key; the update swaps in the reloaded breakpoint.
        XplodeCore.getDockManager().updateDock(activity, HashUtils.getActivityKey(activity), reloaded, false);

        assertEquals(reloaded, dock.breakpoint);
        List<RecommendedAppsPromotion.RecommendedApp> apps = ((RecommendedAppsPromotion) reloaded.promotion).recommendedApps;
        // Only the app seen in the old breakpoint comes out read; the second was never seen and
        // stays unread.
        assertTrue(apps.get(0).read);
        assertFalse(apps.get(1).read);
    }

    @Test
    public void removeTakesTheDockAway() throws Exception {
        PromotionDock dock = setUpAndShowGridDock();

        Xplode.removePromotionDock(activity);
        // The removal runs on the main looper, so it is idled before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Xplode.hasPromotionDock(activity));
        assertFalse(Xplode.isPromotionDockVisible(activity));
        assertFalse(dock.popup.isShowing());
    }

    @Test
    public void anInvalidNameIsReportedAndSetsUpNoDock() throws Exception {
        // The space in "grid dock" is refused as INVALID_CHARACTERS before any dock is made.
        Xplode.setupPromotionDock(activity, "grid dock", false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !failures.isEmpty();
            }
        });
        // Exactly one failure, for that name alone.
        assertEquals(Collections.singletonList("grid dock INVALID_CHARACTERS"), failures);
        assertFalse(Xplode.hasPromotionDock(activity));
    }

    @Test
    public void theInterstitialBreakpointGetsNoDock() throws Exception {
        Xplode.setupPromotionDock(activity, "interstitial", false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !failures.isEmpty();
            }
        });
        // An interstitial cannot sit in a dock, and the server has no default grid to fall back on.
        assertEquals(Collections.singletonList("interstitial NO_PROMOTION"), failures);
        // Gives any dock work posted to the main looper time to run before the search for dock
        // views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, dockViewsIn(activity.findViewById(R.id.content)));
        // getDock still returns a dock object here, but it holds no breakpoint.
        assertNull(XplodeCore.getDockManager().getDock(activity).breakpoint);
    }

    /** Sets up the grid dock and waits until its window is laid out over the activity. */
    private PromotionDock setUpGridDock() throws Exception {
        return setUpDock("grid");
    }

    /**
     * Sets up a dock for the named breakpoint with default dimensions and waits until the dock
     * manager holds a dock whose popup window exists.
     */
    private PromotionDock setUpDock(String breakpoint) throws Exception {
        Xplode.setupPromotionDock(activity, breakpoint, false, PromotionDockDimensions.DEFAULT);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                PromotionDock dock = XplodeCore.getDockManager().getDock(activity);
                return dock != null && dock.popup != null;
            }
        });
        PromotionDock dock = XplodeCore.getDockManager().getDock(activity);
        // The dock's views exist once its popup does.
        assertNotNull(dock.views);
        // Laying the dock out hides it at once, which tells of a hide.
        events.clear();
        return dock;
    }

    /**
     * Shows the grid dock with a bounce and returns only after the show and the bounce's resize
     * have both finished.
     */
    private PromotionDock setUpAndShowGridDock() throws Exception {
        PromotionDock dock = setUpGridDock();
        Xplode.showPromotionDock(activity, PromotionDockAnimation.BOUNCE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("didShow grid");
            }
        });
        // The bounce ends with the window resized behind a copy of the dock, about 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return dock;
    }

    /**
     * Counts ImmersiveView instances under a view, depth first, without looking inside one; a
     * FrameLayout holding one ImmersiveView and a TextView gives 1 + 0 = 1.
     */
    private static int dockViewsIn(View view) {
        if (view instanceof ImmersiveView) {
            return 1;
        }
        int found = 0;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found += dockViewsIn(group.getChildAt(i));
            }
        }
        return found;
    }

    /**
     * Polls the condition for up to 60 s, idling the main looper before each check so work posted
     * there runs, and sleeping 20 ms between rounds. After the deadline the condition is checked
     * one last time and a false result fails with "timed out".
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }
}
