package com.quaderia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import com.quaderia.sdk.internal.utils.tasks.TaskExecutor;

import com.quaderia.stubs.server.Request;
import com.quaderia.stubs.server.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A session with custom events and a purchase, as a game logs it: after onPause and the upload
 * delay, one batch reaches the analytics /package endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsUploadTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /**
     * Waits until the serial I/O thread has run everything handed to it so far: after the first
     * onResume, the opening of the event queue file, as happens while a game is played (events
     * logged before it wait in memory for the next accepted event).
     */
    static void awaitQueueWrites() throws InterruptedException {
        CountDownLatch written = new CountDownLatch(1);
        TaskExecutor.getInstance().runOnIoThread(written::countDown);
        assertTrue(written.await(10, TimeUnit.SECONDS));
    }

    /** The events of every session of one /package request, in order. */
    static List<Map<?, ?>> events(Request upload) {
        List<Map<?, ?>> events = new ArrayList<Map<?, ?>>();
        for (Object session : (List<?>) upload.json().get("sessions")) {
            for (Object event : (List<?>) ((Map<?, ?>) session).get("events")) {
                events.add((Map<?, ?>) event);
            }
        }
        return events;
    }

    static List<String> eventNames(Request upload) {
        List<String> names = new ArrayList<String>();
        for (Map<?, ?> event : events(upload)) {
            names.add((String) event.get("name"));
        }
        return names;
    }

    @Test
    public void sessionEventsAndPurchaseAreUploadedAfterTheDelay() throws Exception {
        Application app = SdkTestSupport.installAgainst(StandInServer.start(0));
        Xplode.initialize(app, StandInServer.DEFAULT_HANDLE, StandInServer.DEFAULT_SECRET);
        SdkTestSupport.runUntil(Xplode::isInitialized);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Xplode.onResume(activity);
        awaitQueueWrites();
        Xplode.logEvent(activity, "tutorialDone");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("level", "3");
        Xplode.logEvent(activity, "levelUp", params);
        Xplode.logMonetization("{\"orderId\":\"GPA.1234\",\"productId\":\"coins_100\",\"purchaseTime\":\"1700000000000\"}");
        Xplode.onPause(activity);
        awaitQueueWrites();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertTrue(StandInServer.current().requests("package").isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        SdkTestSupport.runUntil(() -> !StandInServer.current().requests("package").isEmpty());

        assertEquals(1, StandInServer.current().requests("package").size());
        Map<String, Object> batch = StandInServer.current().requests("package").get(0).json();
        assertEquals(StandInServer.DEFAULT_HANDLE, batch.get("appHandle"));
        assertEquals(1, ((List<?>) batch.get("sessions")).size());
        Map<String, Map<?, ?>> byName = new HashMap<String, Map<?, ?>>();
        for (Map<?, ?> event : events(StandInServer.current().requests("package").get(0))) {
            byName.put((String) event.get("name"), (Map<?, ?>) event.get("parameters"));
        }
        // A session/start held in memory until the queue file was open is written after the
        // event that flushed it, so only the set of names is fixed.
        assertEquals(Set.of("__/session/start", "__/custom/tutorialDone", "__/custom/levelUp",
                "__/store/purchase/finished", "__/session/end"), byName.keySet());
        assertEquals(5, eventNames(StandInServer.current().requests("package").get(0)).size());
        assertEquals(Map.of("level", "3"), byName.get("__/custom/levelUp"));
        assertEquals("GPA.1234", byName.get("__/store/purchase/finished").get("transactionID"));
        assertEquals("coins_100", byName.get("__/store/purchase/finished").get("productID"));
    }
}
