/*
 * Initialises the SDK against a local StandInServer, installs a Logger tree that records only
 * errors, and takes an activity through onResume and onPause. Between them it logs two plugin
 * events, one with valid JSON parameters and one with truncated JSON. awaitSerialThread runs after
 * onResume and after onPause, so the queue work handed to the serial I/O thread has finished
 * before the next step. The main looper's clock is then advanced two minutes, and the test waits
 * for a package request. Its first session's events are keyed by name to check the parameters and
 * that exactly one error was logged.
 */
package com.quaderia.sdk.internal.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.quaderia.sdk.SdkTestSupport;
import com.quaderia.sdk.Xplode;
import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.utils.tasks.TaskExecutor;
import com.quaderia.stubs.server.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An engine plugin's events, with their parameters as a JSON string, reach the next /package. */
@RunWith(RobolectricTestRunner.class)
public class XplodePluginTest {

    /**
     * Synchronized so that adds made from other threads and the final read of the list don't race.
     */
    final List<String> errors = Collections.synchronizedList(new ArrayList<String>());

    @After
    public void stopServer() {
        // Stops the server after each test, so the next test starts its own.
        StandInServer.stop();
    }

    @Test
    public void eventsGoOutAsSystemEventsAndBrokenJsonLogsAnError() throws Exception {
        Application app = SdkTestSupport.installAgainst(StandInServer.start(0));
        Xplode.initialize(app, StandInServer.DEFAULT_HANDLE, StandInServer.DEFAULT_SECRET);
        SdkTestSupport.runUntil(Xplode::isInitialized);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Logger.addTree(new Logger.Tree() {
            public void error(Throwable e, String message, Object... args) {
                // Only errors are kept, as the exception's simple class name and the message, the
                // exact form compared at the end.
                errors.add(e.getClass().getSimpleName() + ": " + message);
            }

            public void debug(String message, Object... args) {
            }

            public void info(String message, Object... args) {
            }

            public void warn(String message, Object... args) {
            }

            public void verbose(String message, Object... args) {
            }
        });

        Xplode.onResume(game);
        // The first onResume opens the analytics queue on the serial I/O thread.
        awaitSerialThread();
        XplodePlugin.logEvent("levelUp", "{\"level\":\"3\"}");
        // This payload is cut off, so converting it to a map fails; the event is still expected to
        // go out, without parameters.
        XplodePlugin.logEvent("levelLost", "{\"level\":");
        Xplode.onPause(game);
        awaitSerialThread();
        // idleFor moves the main looper's clock forward two minutes and runs the delayed tasks
        // that fall due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        SdkTestSupport.runUntil(() -> !StandInServer.current().requests("package").isEmpty());

        Map<String, Object> batch = StandInServer.current().requests("package").get(0).json();
        Map<String, Map<?, ?>> byName = new HashMap<String, Map<?, ?>>();
        // Reads the events of the first session in the first package request; a later event with
        // the same name would replace an earlier one in byName.
        for (Object event : (List<?>) ((Map<?, ?>) ((List<?>) batch.get("sessions")).get(0)).get("events")) {
            byName.put((String) ((Map<?, ?>) event).get("name"), (Map<?, ?>) ((Map<?, ?>) event).get("parameters"));
        }
        // Plugin event names arrive with a __/ prefix.
        assertEquals(Map.of("level", "3"), byName.get("__/levelUp"));
        assertTrue(byName.toString(), byName.containsKey("__/levelLost"));
        // The key is present but its value is null: the event was sent and its parameters were
        // dropped.
        assertNull(byName.get("__/levelLost"));
        assertEquals(List.of("JSONException: Error converting Json parameters to a map."), errors);
    }

    /** Waits until the serial I/O thread has run everything handed to it so far. */
    private static void awaitSerialThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The I/O thread runs its tasks one after another, so once this countDown runs, everything
        // queued before it has finished.
        TaskExecutor.getInstance().runOnIoThread(done::countDown);
        // The 10 second bound fails the test instead of hanging it if the thread never gets there.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
