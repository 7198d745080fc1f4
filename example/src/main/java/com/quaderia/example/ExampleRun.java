package com.quaderia.example;

import android.R;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.quaderia.sdk.PromotionDockAnimation;
import com.quaderia.sdk.Xplode;
import com.quaderia.sdk.XplodePush;
import com.quaderia.sdk.internal.SdkPreferences;
import com.quaderia.sdk.promotion.PromotionActivity;
import com.quaderia.stubs.android.AndroidHttp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the example game under Robolectric, as Android would: the app is installed with the
 * permissions its manifest asks for, its activity is started, the activities the SDK asks for are
 * started, and the main looper runs. The game's calls print their results.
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
        SdkPreferences.get(app).edit()
                .putString("core_url", server + "/rest/v2/core")
                .putString("analytics_url", server + "/rest/v2/analytics")
                .commit();

        // The engine bridges, as their hosts use them: the engines initialise the SDK first.
        ActivityController<Activity> engineGame = Robolectric.buildActivity(Activity.class).setup();
        EngineHosts.run(engineGame.get());
        engineGame.pause().stop().destroy();

        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity game = controller.get();
        runUntil(Xplode::isInitialized);
        System.out.println("result isInitialized() = " + Xplode.isInitialized());

        AnalyticsCalls.run(game);
        runUntil(() -> false, 20);

        // A promotion: the SDK asks for PromotionActivity, which Android starts.
        Xplode.showPromotion(game, "interstitial");
        Intent[] started = new Intent[1];
        runUntil(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        ActivityController<PromotionActivity> promotion = Robolectric.buildActivity(PromotionActivity.class, started[0]).setup();
        runUntil(Xplode::isPromotionOpen);
        System.out.println("result isPromotionOpen() = " + Xplode.isPromotionOpen());
        System.out.println("result isPromotionCached(interstitial) = " + Xplode.isPromotionCached("interstitial"));
        Xplode.dismissPromotion();
        runUntil(() -> !Xplode.isPromotionOpen());
        promotion.pause().stop().destroy();
        System.out.println("result isPromotionOpen() = " + Xplode.isPromotionOpen());
        Xplode.showPromotion(game, "no such breakpoint!");
        runUntil(() -> false, 10);

        // The promotion dock over the game's activity.
        Xplode.setupPromotionDock(game, "grid", false);
        runUntil(() -> Xplode.hasPromotionDock(game));
        System.out.println("result hasPromotionDock() = " + Xplode.hasPromotionDock(game));
        Xplode.showPromotionDock(game, PromotionDockAnimation.BOUNCE);
        runUntil(() -> Xplode.isPromotionDockVisible(game));
        System.out.println("result isPromotionDockVisible() = " + Xplode.isPromotionDockVisible(game));
        Xplode.bouncePromotionDock(game);
        Xplode.hidePromotionDock(game, PromotionDockAnimation.SLIDE);
        runUntil(() -> !Xplode.isPromotionDockVisible(game));
        System.out.println("result isPromotionDockVisible() = " + Xplode.isPromotionDockVisible(game));
        Xplode.removePromotionDock(game);
        runUntil(() -> !Xplode.hasPromotionDock(game));
        System.out.println("result hasPromotionDock() = " + Xplode.hasPromotionDock(game));

        // Push notifications.
        XplodePush.register("example-sender", R.drawable.ic_dialog_info);
        runUntil(() -> SdkPreferences.get(app).getBoolean("GCM.registered", false));
        System.out.println("result GCM.registered = " + SdkPreferences.get(app).getBoolean("GCM.registered", false));

        // The game goes to the background; the analytics upload runs after its delay.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        runUntil(() -> false, 40);
        controller.stop().destroy();
    }

    static void runUntil(BooleanSupplier condition) throws InterruptedException {
        runUntil(condition, 400);
    }

    /** Runs the main looper, while the SDK's worker threads work, until the condition holds. */
    static void runUntil(BooleanSupplier condition, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
