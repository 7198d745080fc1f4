package com.quaderia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.quaderia.sdk.Xplode;
import com.quaderia.sdk.XplodeNativeListener;
import com.quaderia.sdk.plugins.air.XplodeExtension;
import com.quaderia.sdk.promotion.PromotionActivity;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The game engines' part: a native (C/C++) engine, played by the C stand-in whose library the
 * property xplode.native.stub names, hears the SDK through XplodeNativeListener; an AIR
 * application calls the AIR extension's functions as the AIR runtime would, and what comes back
 * through dispatchStatusEventAsync is printed as "[AIR] code level".
 */
final class EngineHosts {

    private EngineHosts() {
    }

    /**
     * Runs both engines' calls over an activity of a game that leaves the SDK to the engines
     * (XPL_initialize initialises it and XPL_onResume resumes it): only the first initialisation
     * of a process is reported, so run this before anything else initialises the SDK.
     */
    static void run(Activity game) throws Exception {
        // The native engine loads its library and registers; the stand-in prints what it receives.
        System.load(new File(System.getProperty("xplode.native.stub", "target/native/libxplodenativestub.so"))
                .getAbsolutePath());
        XplodeNativeListener.registerNativeListener();

        // The AIR runtime loads the extension, creates its context and calls its functions.
        XplodeExtension extension = new XplodeExtension();
        extension.initialize();
        FREContext context = extension.createContext("");
        context.setActivity(game);
        Map<String, FREFunction> functions = context.getFunctions();
        call(functions, context, "XPL_initialize", ExampleActivity.HANDLE, ExampleActivity.SECRET, "onInitialized");
        // Until the SDK has initialised and preloaded the promotions.
        for (int i = 0; i < 400 && !Xplode.isPromotionCached("interstitial"); i++) {
            idle(Duration.ZERO);
        }
        System.out.println("[AIR] XPL_isInitialized -> " + call(functions, context, "XPL_isInitialized").getAsBool());
        call(functions, context, "XPL_onResume");

        // A promotion presented with a loading and a dismiss callback; the player leaves it with Back.
        call(functions, context, "XPL_presentPromotion", "interstitial", "onLoading", "onDismiss");
        Intent shown = null;
        for (int i = 0; i < 200 && shown == null; i++) {
            idle(Duration.ZERO);
            shown = shadowOf(game).getNextStartedActivity();
        }
        if (shown != null) {
            ActivityController<PromotionActivity> screen = Robolectric.buildActivity(PromotionActivity.class, shown).setup();
            idle(Duration.ofSeconds(6));
            screen.get().onBackPressed();
            idle(Duration.ofSeconds(2));
            screen.pause().stop().destroy();
        }

        call(functions, context, "XPL_setupPromotionDock", "grid", false);
        call(functions, context, "XPL_logEvent", "levelUp", "{\"level\":\"3\"}");
        call(functions, context, "XPL_setAllowedOrientations", 2);
        System.out.println("[AIR] XPL_allowedOrientations -> "
                + call(functions, context, "XPL_allowedOrientations").getAsInt());
        idle(Duration.ofSeconds(1));
        extension.dispose();
    }

    /** Calls an extension function with Strings, ints and booleans wrapped as FREObjects. */
    private static FREObject call(Map<String, FREFunction> functions, FREContext context, String name,
            Object... args) throws Exception {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            objects[i] = args[i] instanceof Integer ? FREObject.newObject((Integer) args[i])
                    : args[i] instanceof Boolean ? FREObject.newObject((Boolean) args[i])
                    : FREObject.newObject((String) args[i]);
        }
        return functions.get(name).call(context, objects);
    }

    /** Runs the main looper for the time given (and what is due now), letting worker threads work. */
    private static void idle(Duration time) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
