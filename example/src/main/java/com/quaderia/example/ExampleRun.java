package com.quaderia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.quaderia.sdk.Xplode;
import com.quaderia.sdk.internal.Reducio;
import com.quaderia.stubs.android.AndroidHttp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the example game under Robolectric, as Android would: the app is installed with the
 * permissions its manifest asks for, its activity is started, and the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // Android's HTTP stack, where the JVM's differs from it.
        AndroidHttp.install();
        Application app = RuntimeEnvironment.getApplication();
        // As the installer does: grant the permissions the manifest requests.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Point the SDK at the stand-in server on this machine.
        String server = System.getProperty("example.server");
        Reducio.Lordeza(app).edit()
                .putString("core_url", server + "/rest/v2/core")
                .putString("analytics_url", server + "/rest/v2/analytics")
                .commit();

        ActivityController<ExampleActivity> game = Robolectric.buildActivity(ExampleActivity.class).setup();
        runUntil(() -> Xplode.isInitialized());
        System.out.println("result isInitialized() = " + Xplode.isInitialized());

        game.pause().stop().destroy();
    }

    /** Runs the main looper, while the SDK's background threads work, until the condition holds. */
    static void runUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
