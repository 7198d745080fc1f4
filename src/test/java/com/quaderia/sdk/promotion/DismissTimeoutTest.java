package com.quaderia.sdk.promotion;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.quaderia.sdk.SdkTestSupport;
import com.quaderia.sdk.Xplode;
import com.quaderia.stubs.server.StandInServer;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Back does not close the interstitial while its countdown runs; the breakpoint's dismiss
 * timeout (10 s for the stand-in server's "interstitial_gate") closes it on its own.
 */
@RunWith(RobolectricTestRunner.class)
// Real text measuring: the rating stars are sized from the glyph's bounds.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DismissTimeoutTest {

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void backWaitsForTheCountdownAndTheTimeoutCloses() throws Exception {
        Application app = SdkTestSupport.installAgainst(StandInServer.start(0));
        Xplode.initialize(app, StandInServer.DEFAULT_HANDLE, StandInServer.DEFAULT_SECRET);
        SdkTestSupport.runUntil(Xplode::isInitialized);

        PromotionActivity screen = SdkTestSupport.showFromResumedGame("interstitial_gate");

        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse("back closed the screen during the countdown", screen.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue("the dismiss timeout did not close the screen", screen.isFinishing());
    }
}
