/*
 * Tests Xplode.initialize, isInitialized and listener registration. The first test adds two status
 * listeners and removes one of them before initialising. It then checks that only the remaining
 * listener hears a single true and that exactly one app_start request was made. The second test
 * checks that an empty handle makes initialize throw SDKNotInitializedException before any request
 * is sent.
 */
package com.quaderia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.quaderia.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Xplode.initialize, isInitialized and the status listeners, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class XplodeInitTest {

    final List<Boolean> initialized = new ArrayList<Boolean>();
    final List<Boolean> removedHeard = new ArrayList<Boolean>();

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void initializesWithTheServersHandleAndSecret() throws Exception {
        Application app = SdkTestSupport.installAgainst(StandInServer.start(0));
        XplodeListener removed = new SimpleXplodeListener() {
            @Override
            public void onSDKInitialized(boolean knownBreakpoints) {
                removedHeard.add(knownBreakpoints);
            }
        };
        Xplode.addStatusListener(removed);
        Xplode.addStatusListener(new SimpleXplodeListener() {
            @Override
            public void onSDKInitialized(boolean knownBreakpoints) {
                initialized.add(knownBreakpoints);
            }
        });
        // This listener is removed before initialize runs, so removedHeard must stay empty.
        Xplode.removeStatusListener(removed);

        Xplode.initialize(app, StandInServer.DEFAULT_HANDLE, StandInServer.DEFAULT_SECRET);
        SdkTestSupport.runUntil(() -> !initialized.isEmpty());

        // Exactly one callback, with true, reached the listener that was left registered.
        assertEquals(List.of(true), initialized);
        assertTrue(Xplode.isInitialized());
        assertEquals(1, StandInServer.current().requests("app_start").size());
        assertTrue(removedHeard.isEmpty());
    }

    @Test
    public void refusesAnEmptyHandle() throws Exception {
        Application app = SdkTestSupport.installAgainst(StandInServer.start(0));
        try {
            // The empty handle is rejected inside the call itself, so the exception is thrown
            // here, and fail() runs only if it is not.
            Xplode.initialize(app, "", StandInServer.DEFAULT_SECRET);
            fail();
        } catch (SDKNotInitializedException e) {
            assertEquals("AppHandle and Secret must not be EMPTY!", e.getMessage());
        }
        // The rejection happens before any request is made to the server.
        assertTrue(StandInServer.current().requests("app_start").isEmpty());
    }
}
