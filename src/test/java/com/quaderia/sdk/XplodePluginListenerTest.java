/*
 * Checks that an EventListener set on XplodePluginListener hears, in order, the SDK's
 * initialisation, the question of whether to present the promotion and the promotion's open and
 * close events. Event codes are turned into NativePromotionEvents names for the record. The test
 * waits for the load event from the cache before it shows the interstitial. It compares only the
 * entries from "present? interstitial" onward, because the load events come earlier.
 */
package com.quaderia.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.quaderia.stubs.server.StandInServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** An engine wrapper's EventListener hears the SDK's initialisation and a promotion's life. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XplodePluginListenerTest {

    /**
     * Synchronized, because the callbacks may arrive on SDK worker threads while the test thread
     * reads the list.
     */
    final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void forwardsInitialisationThePresentVetoAndThePromotionEvents() throws Exception {
        Application app = SdkTestSupport.installAgainst(StandInServer.start(0));
        XplodePluginListener.getInstance().setListener(new XplodePluginListener.EventListener() {
            public void onSdkInitialized(boolean firstRun) {
                heard.add("initialized " + firstRun);
            }

            public void onPromotionEvent(int eventCode, String promoID) {
                // The code is used as an index into the enum's values, so for example code 0 is
                // recorded under the first constant's name.
                heard.add(XplodeNativeListener.NativePromotionEvents.values()[eventCode] + " " + promoID);
            }

            public boolean shouldPresentPromotion(String promoID) {
                heard.add("present? " + promoID);
                // Answering true lets the promotion go ahead, which the open and close events that
                // follow depend on.
                return true;
            }
        });

        Xplode.initialize(app, StandInServer.DEFAULT_HANDLE, StandInServer.DEFAULT_SECRET);
        // The first callback expected is the initialisation, so any entry at all means initialize
        // has finished.
        SdkTestSupport.runUntil(() -> !heard.isEmpty());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PromotionRound.resume(app, game, "interstitial");
        // Showing the promotion before its load event arrives would interleave the load with the
        // round's events.
        SdkTestSupport.runUntil(() -> heard.contains("PromotionDidLoad interstitial"));
        Xplode.showPromotion(game, "interstitial");
        PromotionRound.openAndClose(game);

        // Initialisation is heard before anything else.
        assertEquals("initialized true", heard.get(0));
        // Loading the cache reported each breakpoint loaded; then the round itself.
        assertEquals(List.of("present? interstitial", "PromotionWillOpen interstitial",
                "PromotionDidOpen interstitial", "PromotionWillClose interstitial", "PromotionDidClose interstitial"),
                heard.subList(heard.indexOf("present? interstitial"), heard.size()));
    }
}
