/*
 * Checks that a batch the server refuses is kept and sent again. The /package handler answers 500
 * to the first upload and 204 to later ones, and two sessions each log one custom event. The count
 * of answers tells the test when each upload has been handled. It asserts three uploads: the first
 * two with equal bodies, and the third holding only the second session's events.
 */
package com.quaderia.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import com.quaderia.stubs.server.Request;

import com.quaderia.stubs.server.Response;
import com.quaderia.stubs.server.StandInServer;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A batch the server refuses stays queued and goes out again with the next upload. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsUploadRefusedTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /**
     * Runs one session as a game would, waiting on the I/O thread after onResume and onPause so
     * events reach the queue file, then idles past the upload delay.
     */
    private static void session(Activity activity, String eventName) throws InterruptedException {
        Xplode.onResume(activity);
        AnalyticsUploadTest.awaitQueueWrites();
        Xplode.logEvent(activity, eventName);
        Xplode.onPause(activity);
        AnalyticsUploadTest.awaitQueueWrites();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
    }

    @Test
    public void aRefusedBatchIsSentAgainWithTheNextUpload() throws Exception {
        Application app = SdkTestSupport.installAgainst(StandInServer.start(0));
        // getAndIncrement returns 0 only on the first call, so exactly the first upload gets 500.
        AtomicInteger answered = new AtomicInteger();
        // Refuses the first batch with 500, then takes batches as the real endpoint does.
        StandInServer.current().handle("package",
                request -> Response.empty(answered.getAndIncrement() == 0 ? 500 : 204));
        Xplode.initialize(app, StandInServer.DEFAULT_HANDLE, StandInServer.DEFAULT_SECRET);
        SdkTestSupport.runUntil(Xplode::isInitialized);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        session(activity, "firstLevel");
        // The second session starts only after the refusal has been answered, so the retry has to
        // ride on the next upload.
        SdkTestSupport.runUntil(() -> answered.get() == 1);
        session(activity, "secondLevel");
        // Three answers: the refused first batch, its resend, and the second session's new batch.
        SdkTestSupport.runUntil(() -> answered.get() == 3);

        List<Request> uploads = StandInServer.current().requests("package");
        assertEquals(3, uploads.size());
        // Equal bodies show the refused batch went out again unchanged.
        assertEquals(uploads.get(0).body(), uploads.get(1).body());
        assertEquals(Set.of("__/session/start", "__/custom/firstLevel", "__/session/end"),
                new HashSet<String>(AnalyticsUploadTest.eventNames(uploads.get(0))));
        assertEquals(Set.of("__/session/start", "__/custom/secondLevel", "__/session/end"),
                new HashSet<String>(AnalyticsUploadTest.eventNames(uploads.get(2))));
    }
}
