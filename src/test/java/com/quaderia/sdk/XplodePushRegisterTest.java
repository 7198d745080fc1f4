package com.quaderia.sdk;

import android.R;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;

import com.quaderia.sdk.internal.SdkPreferences;
import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * XplodePush.register: refused without the c2dm permission; with it the GCM token goes to the
 * server once, and a second register with nothing changed sends nothing; an icon that is no
 * drawable falls back to the application's.
 */
@RunWith(RobolectricTestRunner.class)
public class XplodePushRegisterTest {

    private static final String C2DM = "com.google.android.c2dm.permission.RECEIVE";

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** What the SDK logs, through its log facade. */
    private static final List<String> LOG = new CopyOnWriteArrayList<String>();

    static {
        Logger.addTree(new Logger.Tree() {
            public void debug(String message, Object... args) {
                LOG.add(message);
            }

            public void error(Throwable e, String message, Object... args) {
            }

            public void info(String message, Object... args) {
            }

            public void warn(String message, Object... args) {
                LOG.add(message);
            }

            public void verbose(String message, Object... args) {
            }
        });
    }

    private static boolean logged(String message) {
        return LOG.contains(message);
    }

    /** Waits up to 30 s: the register runs on the SDK's background threads, behind its start-up work. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3 && !condition.getAsBoolean(); i++) {
            SdkTestSupport.runUntil(condition);
        }
    }

    @Test
    public void sendsTheTokenOnceAndOnlyWithTheC2dmPermission() throws Exception {
        StandInServer server = StandInServer.start(0);
        Application app = SdkTestSupport.installAgainst(server);
        Xplode.initialize(app, StandInServer.DEFAULT_HANDLE, StandInServer.DEFAULT_SECRET);
        await(Xplode::isInitialized);
        SharedPreferences prefs = SdkPreferences.get(app);

        shadowOf(app).denyPermissions(C2DM);
        XplodePush.register("4815162342", R.drawable.ic_dialog_info);
        String refused = "Missing " + C2DM + " permission, Xplode push WILL NOT FUNCTION!";
        await(() -> logged(refused));
        assertTrue(logged(refused));
        assertNull(prefs.getString("GCM.ID", null));

        shadowOf(app).grantPermissions(C2DM);
        XplodePush.register("4815162342", R.drawable.ic_dialog_info);
        await(() -> prefs.getBoolean("GCM.registered", false));
        assertTrue(prefs.getBoolean("GCM.registered", false));
        assertEquals(R.drawable.ic_dialog_info, prefs.getInt("GCM.icon", -1));
        assertEquals(1, server.requests("register_push").size());
        assertEquals(prefs.getString("GCM.ID", null), server.requests("register_push").get(0).json().get("token"));

        // The same icon, given by name: nothing has changed, so nothing is sent.
        XplodePush.register("4815162342", "android:drawable/ic_dialog_info");
        await(() -> logged("GCM ID already registered."));
        assertTrue(logged("GCM ID already registered."));
        assertEquals(1, server.requests("register_push").size());

        // An icon that is no drawable: the application's icon is kept in its place and the
        // register goes on.
        XplodePush.register("4815162342", 0x7f0fffff);
        await(() -> prefs.getInt("GCM.icon", -1) != R.drawable.ic_dialog_info);
        assertEquals(app.getApplicationInfo().icon, prefs.getInt("GCM.icon", -1));
    }
}
