/*
 * Checks that when the INTERNET permission is denied, Xplode.initialize reports failure to its
 * listener once, stays uninitialised and makes no app_start request.
 */
package com.quaderia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.quaderia.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** The init gate: without a permission the manifest must declare, nothing is sent and init fails. */
@RunWith(RobolectricTestRunner.class)
public class XplodeInitGateTest {

    final List<Boolean> initialized = new ArrayList<Boolean>();

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void withoutTheInternetPermissionNothingIsSent() throws Exception {
        Application app = SdkTestSupport.installAgainst(StandInServer.start(0));
        // installAgainst granted every permission the manifest declares, so INTERNET is taken back
        // here, before initialisation starts.
        Shadows.shadowOf(app).denyPermissions("android.permission.INTERNET");
        SdkTestSupport.initialize(app, StandInServer.DEFAULT_SECRET, initialized);

        assertEquals(List.of(false), initialized);
        assertFalse(Xplode.isInitialized());
        // No app_start reached the server, so the failure was decided on the device.
        assertEquals(0, StandInServer.current().requests("app_start").size());
    }
}
