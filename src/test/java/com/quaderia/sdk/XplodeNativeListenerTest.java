package com.quaderia.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.quaderia.stubs.server.StandInServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A native engine hears the SDK's initialisation and a promotion's life through JNI: the engine is
 * the C stand-in stubs/native/xplode_native_stub.c, built by the test setup into the library
 * named by the property xplode.native.stub; it writes what it receives to a file here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XplodeNativeListenerTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void nativeCodeReceivesInitialisationThePresentVetoAndTheEventOrdinals() throws Exception {
        File received = File.createTempFile("native-stub", ".log");
        System.setProperty("xplode.native.stub.log", received.getPath());
        System.load(new File(System.getProperty("xplode.native.stub", "target/native/libxplodenativestub.so"))
                .getAbsolutePath());
        Application app = SdkTestSupport.installAgainst(StandInServer.start(0));
        XplodeNativeListener.registerNativeListener();

        Xplode.initialize(app, StandInServer.DEFAULT_HANDLE, StandInServer.DEFAULT_SECRET);
        SdkTestSupport.runUntil(Xplode::isInitialized);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PromotionRound.resume(app, game, "interstitial");
        // The events reach native code from a queue: wait for the load's before the round starts.
        SdkTestSupport.runUntil(() -> read(received).contains("[native] promotionNativeEvent(interstitial, 5)"));
        Xplode.showPromotion(game, "interstitial");
        PromotionRound.openAndClose(game);

        List<String> lines = read(received);
        assertEquals("[native] sdkInitialized(true)", lines.get(0));
        // Loading the cache reported each breakpoint loaded (5); then the round itself.
        assertEquals(List.of("[native] promotionPresent(interstitial) -> true",
                "[native] promotionNativeEvent(interstitial, 0)", "[native] promotionNativeEvent(interstitial, 1)",
                "[native] promotionNativeEvent(interstitial, 2)", "[native] promotionClosed(interstitial)",
                "[native] promotionNativeEvent(interstitial, 3)"),
                lines.subList(lines.indexOf("[native] promotionPresent(interstitial) -> true"), lines.size()));
    }

    private static List<String> read(File file) {
        try {
            return Files.readAllLines(file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
