package com.quaderia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import com.quaderia.sdk.internal.log.Logger;

import com.quaderia.stubs.server.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A custom event name outside the name rule is refused with a log line and never uploaded. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventNameTest {

    /**
     * Synchronized so that verbose lines added on whatever thread the SDK logs from are seen by
     * the test thread's contains check.
     */
    final List<String> verbose = Collections.synchronizedList(new ArrayList<String>());

    @After
    public void stopServer() {
        // Each test starts its own server with start(0), so it is stopped after every test and the
        // next one finds none.
        StandInServer.stop();
    }

    @Test
    public void aNameBreakingTheRuleIsRefusedAndNotSent() throws Exception {
        // Only verbose messages are kept, since the refusal line is asserted at that level; the
        // tree is added before initialize so nothing logged later is missed.
        Logger.addTree(new Logger.Tree() {
            public void debug(String message, Object... args) {
            }

            public void error(Throwable e, String message, Object... args) {
            }

            public void info(String message, Object... args) {
            }

            public void warn(String message, Object... args) {
            }

            public void verbose(String message, Object... args) {
                verbose.add(message);
            }
        });
        Application app = SdkTestSupport.installAgainst(StandInServer.start(0));
        Xplode.initialize(app, StandInServer.DEFAULT_HANDLE, StandInServer.DEFAULT_SECRET);
        SdkTestSupport.runUntil(Xplode::isInitialized);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // awaitQueueWrites lets the I/O thread open the queue file after onResume, so the events
        // logged next are written rather than held in memory.
        Xplode.onResume(activity);
        AnalyticsUploadTest.awaitQueueWrites();
        // "level up!" breaks the rule with its space and '!', which the character class after the
        // first letter does not allow; "levelUp" matches it.
        Xplode.logEvent(activity, "level up!");
        Xplode.logEvent(activity, "levelUp");
        Xplode.onPause(activity);
        AnalyticsUploadTest.awaitQueueWrites();
        // Two minutes of main-looper time pass the upload delay; AnalyticsUploadTest shows that
        // nothing is sent at 119 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // The upload leaves the SDK off the test thread, so the test polls until the server has
        // recorded it.
        SdkTestSupport.runUntil(() -> !StandInServer.current().requests("package").isEmpty());

        assertTrue(verbose.contains("Invalid event name: level up!. Please check that event name complies with"
                + " this regular expression ^[a-zA-Z0-9]+[\\/_\\-a-zA-Z0-9\\:]*$"));
        // Compared as a set because the order of session/start is not fixed; the size check below
        // rules out a duplicate or a fourth event.
        assertEquals(Set.of("__/session/start", "__/custom/levelUp", "__/session/end"), new HashSet<String>(
                AnalyticsUploadTest.eventNames(StandInServer.current().requests("package").get(0))));
        assertEquals(3, AnalyticsUploadTest.eventNames(StandInServer.current().requests("package").get(0)).size());
    }
}
