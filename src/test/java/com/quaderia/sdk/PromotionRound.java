package com.quaderia.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.quaderia.sdk.internal.promo.PromotionLoader;

import com.quaderia.sdk.promotion.PromotionActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A promotion shown and closed as a player sees it, for the tests of the engine bridges. */
public final class PromotionRound {

    private PromotionRound() {
    }

    /**
     * Waits until the preload at initialisation has cached the breakpoint, and resumes the game's
     * activity. Nothing loads it again, since the reload's notifications would reach the listeners
     * during the round.
     */
    public static void resume(Application app, Activity game, String breakpoint) throws Exception {
        SdkTestSupport.runUntil(() -> PromotionLoader.loadBreakpoint(app, breakpoint) != null);
        assertTrue("not cached: " + breakpoint, Xplode.isPromotionCached(breakpoint));
        Xplode.onResume(game);
    }

    /** Starts the promotion screen the game asked for, lets it open, and leaves it with Back. */
    public static void openAndClose(Activity game) throws Exception {
        Intent[] shown = new Intent[1];
        SdkTestSupport.runUntil(() -> (shown[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertNotNull("no promotion was shown", shown[0]);
        ActivityController<PromotionActivity> screen = Robolectric.buildActivity(PromotionActivity.class, shown[0]).setup();
        // Past the close countdown (the stand-in's interstitial counts 4 s), then Back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        screen.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SdkTestSupport.runUntil(() -> screen.get().isFinishing());
        screen.pause().stop().destroy();
    }
}
