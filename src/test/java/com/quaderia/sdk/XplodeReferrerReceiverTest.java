/*
 * Checks that an INSTALL_REFERRER broadcast sent during a session reaches the receiver declared in
 * the manifest and ends up in the uploaded analytics package. The recorded event is
 * __/custom/referrer, and its parameters hold exactly the referrer string. Resume and pause frame
 * the session, and a two-minute clock advance plus a wait on the server's package requests bring
 * the upload in.
 */
package com.quaderia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quaderia.stubs.server.StandInServer;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The install-referrer broadcast, delivered to the receiver the SDK's manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class XplodeReferrerReceiverTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void theReferrerBroadcastIsLoggedAsACustomEvent() throws Exception {
        Application app = SdkTestSupport.installAgainst(StandInServer.start(0));
        Xplode.initialize(app, StandInServer.DEFAULT_HANDLE, StandInServer.DEFAULT_SECRET);
        SdkTestSupport.runUntil(Xplode::isInitialized);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Resuming opens the session the referrer event is recorded in; the queue writes are
        // awaited before the broadcast arrives.
        Xplode.onResume(activity);
        AnalyticsUploadTest.awaitQueueWrites();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=stand-in"));
        // Idling the main looper delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        Xplode.onPause(activity);
        AnalyticsUploadTest.awaitQueueWrites();
        // Moving the clock on two minutes lets a delayed upload run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        SdkTestSupport.runUntil(() -> !StandInServer.current().requests("package").isEmpty());

        Map<?, ?> referrer = null;
        // Keeps the last referrer event found in the first uploaded package.
        for (Map<?, ?> event : AnalyticsUploadTest.events(StandInServer.current().requests("package").get(0))) {
            if ("__/custom/referrer".equals(event.get("name"))) {
                referrer = event;
            }
        }
        assertNotNull("no __/custom/referrer event in the uploaded package", referrer);
        // The parameters must be exactly the one referrer entry, with no other keys.
        assertEquals(Map.of("referrer", "utm_source=stand-in"), referrer.get("parameters"));
    }
}
