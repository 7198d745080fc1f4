package com.quaderia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.quaderia.sdk.internal.SdkPreferences;
import com.quaderia.sdk.promotion.PromotionActivity;
import com.quaderia.stubs.android.AndroidHttp;
import com.quaderia.stubs.server.StandInServer;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Sets the test app up as Android and the example do, against the stand-in server. */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /** Grants the manifest's permissions, as the installer does, and points the SDK at the server. */
    public static Application installAgainst(StandInServer server) throws Exception {
        AndroidHttp.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        SdkPreferences.get(app).edit()
                .putString("core_url", server.baseUrl() + "/rest/v2/core")
                .putString("analytics_url", server.baseUrl() + "/rest/v2/analytics")
                .commit();
        return app;
    }

    /** Runs the main looper while the SDK's worker threads run, until the condition holds (60 s at most). */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Initialises the SDK with the server's handle and the given secret; waits for onSDKInitialized. */
    public static void initialize(Application app, String secret, final List<Boolean> initialized) throws Exception {
        Xplode.addStatusListener(new SimpleXplodeListener() {
            @Override
            public void onSDKInitialized(boolean knownBreakpoints) {
                initialized.add(knownBreakpoints);
            }
        });
        Xplode.initialize(app, StandInServer.DEFAULT_HANDLE, secret);
        runUntil(() -> !initialized.isEmpty());
    }

    /** Initialises the SDK against the stand-in server, started once per class, and waits until it is. */
    public static Application initializedAgainstStandIn() throws Exception {
        if (StandInServer.current() == null) {
            StandInServer.start(0);
        }
        Application app = installAgainst(StandInServer.current());
        Xplode.initialize(app, StandInServer.DEFAULT_HANDLE, StandInServer.DEFAULT_SECRET);
        runUntil(Xplode::isInitialized);
        return app;
    }

    /** Shows the breakpoint from a resumed game activity and starts the screen the SDK asks for, as Android does. */
    public static PromotionActivity showFromResumedGame(String breakpoint) throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Xplode.onResume(game);
        Xplode.showPromotion(game, breakpoint);
        Intent[] shown = new Intent[1];
        runUntil(() -> (shown[0] = shadowOf(game).getNextStartedActivity()) != null);
        Assert.assertNotNull("the interstitial was not shown", shown[0]);
        return Robolectric.buildActivity(PromotionActivity.class, shown[0]).setup().get();
    }
}
