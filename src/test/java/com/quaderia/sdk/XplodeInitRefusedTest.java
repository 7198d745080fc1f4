/*
 * Checks that a secret the server refuses leads to one app_start request, a single false callback
 * and the invalid-credentials log line.
 */
package com.quaderia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quaderia.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** A secret the server refuses leaves the SDK uninitialised and says so to the listeners. */
@RunWith(RobolectricTestRunner.class)
public class XplodeInitRefusedTest {

    final List<Boolean> initialized = new ArrayList<Boolean>();

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void aWrongSecretIsRefusedByTheServer() throws Exception {
        Application app = SdkTestSupport.installAgainst(StandInServer.start(0));
        SdkTestSupport.initialize(app, "wrong-secret", initialized);

        assertEquals(List.of(false), initialized);
        // The one app_start request shows the refusal came back from the server rather than from a
        // local check.
        assertEquals(1, StandInServer.current().requests("app_start").size());
        // ShadowLog collects the messages sent to android.util.Log during the test.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("Your Xplode AppHandle or AppSecret is not valid.")));
    }
}
