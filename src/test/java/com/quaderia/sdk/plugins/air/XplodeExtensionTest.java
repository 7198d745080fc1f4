/*
 * Drives the AIR extension the way the runtime calls it. After initialize and createContext, the
 * test puts a RecordingContext into the extension's private context field, so every status event
 * sent to the runtime is recorded. It calls XPL_initialize and XPL_isInitialized through the
 * function map, loads the interstitial with PromotionRound, and then calls XPL_presentPromotion.
 * It compares the events recorded after that point, in order, with the expected callback and
 * notification strings.
 */
package com.quaderia.sdk.plugins.air;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.quaderia.sdk.PromotionRound;
import com.quaderia.sdk.SdkTestSupport;
import com.quaderia.sdk.Xplode;
import com.quaderia.stubs.server.StandInServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The AIR extension driven as the AIR runtime does: its context's functions initialise the SDK
 * and present a promotion, and the callbacks and promotion notifications come back as status
 * events.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XplodeExtensionTest {

    /**
     * Runs after each test, since each test starts its own server.
     */
    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void functionsInitialiseAndPresentAndEventsComeBackAsStatusEvents() throws Exception {
        Application app = SdkTestSupport.installAgainst(StandInServer.start(0));
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        XplodeExtension extension = new XplodeExtension();
        extension.initialize();
        extension.createContext("");
        // The runtime's side of the context the extension made, which the notifications go to.
        RecordingContext context = new RecordingContext();
        Field made = XplodeExtension.class.getDeclaredField("context");
        made.setAccessible(true);
        // Replaces the context createContext made with the recording one, which the extension then
        // uses for its events.
        made.set(extension, context);
        context.setActivity(game);
        Map<String, FREFunction> functions = context.getFunctions();

        // The last argument is the callback name, which comes back as "__name" in the event.
        call(functions, context, "XPL_initialize", StandInServer.DEFAULT_HANDLE, StandInServer.DEFAULT_SECRET, "onInit");
        SdkTestSupport.runUntil(() -> !context.events.isEmpty());
        assertEquals("__callback {\"__name\":\"onInit\",\"__callback_type\":\"__callback_error\"}",
                context.events.get(0));
        // getAsBool reads the FREObject that the function returns.
        assertEquals(true, call(functions, context, "XPL_isInitialized").getAsBool());

        PromotionRound.resume(app, game, "interstitial");
        // Waits until the didLoad notification has been recorded, so the promotion is loaded
        // before it is presented.
        SdkTestSupport.runUntil(() -> context.events.toString().contains("notification.didLoad"));
        // Records the event count here, so the comparison covers only the events from presenting
        // onwards.
        int before = context.events.size();
        call(functions, context, "XPL_presentPromotion", "interstitial", "onLoading", "onDismiss");
        PromotionRound.openAndClose(game);

        String notification = "__promotion_event {\"breakpoint\":\"interstitial\",\"__name\":\"com.quaderia.promotions.notification.";
        // The expected order is the loading callback, then willOpen, didOpen, willClose and
        // didClose, then the completion callback for onDismiss. The JSON is compared verbatim, so
        // the key order matters.
        assertEquals(List.of(
                "__callback {\"__callback_type\":\"__callback_promotion_loading\",\"__name\":\"onLoading\",\"isReadyToPresent\":true}",
                notification + "willOpen\",\"isReadyToPresent\":false}",
                notification + "didOpen\",\"isReadyToPresent\":false}",
                notification + "willClose\",\"isReadyToPresent\":false}",
                notification + "didClose\",\"isReadyToPresent\":false}",
                "__callback {\"__callback_type\":\"__callback_completion\",\"__name\":\"onDismiss\"}"),
                new ArrayList<String>(context.events.subList(before, context.events.size())));
    }

    private static FREObject call(Map<String, FREFunction> functions, FREContext context, String name,
            String... args) throws Exception {
        // Wraps each string argument in an FREObject, in order, and returns whatever the named
        // function returns. An unknown name throws NullPointerException from functions.get.
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            objects[i] = FREObject.newObject(args[i]);
        }
        return functions.get(name).call(context, objects);
    }

    /** The extension's context as the AIR runtime gets its status events: each recorded as "level code". */
    private static final class RecordingContext extends XplodeExtensionContext {
        /**
         * A synchronized list, so the events added during the SDK run and the waiting test's reads
         * go through one lock.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void dispatchStatusEventAsync(String code, String level) {
            // Stores the level first, so each entry reads as a "__callback" or "__promotion_event"
            // tag followed by its JSON payload.
            events.add(level + " " + code);
        }
    }
}
