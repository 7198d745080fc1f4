/*
 * Checks that an uncaught exception reaches the server as a __/error/crash analytics event
 * carrying its stack trace, and that the handler installed before the SDK still receives it. The
 * test installs its own default handler first, so that Xplode.initialize finds it already in
 * place. It then opens a session by resuming an activity and raises the crash through whatever
 * default handler is current. Pausing the activity and advancing the main looper's clock by two
 * minutes lets the analytics package reach the server, where the test reads the crash event back
 * out.
 */
package com.quaderia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.quaderia.stubs.server.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An uncaught exception thrown from SDK code is reported as __/error/crash with its stack trace,
 * then handed on to the handler that was installed before the SDK's.
 */
@RunWith(RobolectricTestRunner.class)
public class XplodeCrashReportTest {

    /**
     * Collects every throwable the earlier handler receives; the test expects exactly the one
     * crash.
     */
    final List<Throwable> previousHandlerGot = new ArrayList<Throwable>();

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void anSdkCrashIsReportedAndPassedOn() throws Exception {
        // The platform's own handler, which Android always installs.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> previousHandlerGot.add(e));
        Application app = SdkTestSupport.installAgainst(StandInServer.start(0));
        Xplode.initialize(app, StandInServer.DEFAULT_HANDLE, StandInServer.DEFAULT_SECRET);
        SdkTestSupport.runUntil(Xplode::isInitialized);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Xplode.onResume(activity);
        AnalyticsUploadTest.awaitQueueWrites();

        IllegalStateException crash = new IllegalStateException("boom");
        // After initialisation the default handler is the one the SDK installed, so this call goes
        // through the SDK before reaching the handler set above.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        Xplode.onPause(activity);
        AnalyticsUploadTest.awaitQueueWrites();
        // Advancing the clock two minutes lets any delayed upload run before the test waits on the
        // server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        SdkTestSupport.runUntil(() -> !StandInServer.current().requests("package").isEmpty());

        assertEquals(List.of(crash), previousHandlerGot);
        Map<?, ?> report = null;
        // Keeps the last crash event found in the first uploaded package.
        for (Map<?, ?> event : AnalyticsUploadTest.events(StandInServer.current().requests("package").get(0))) {
            if ("__/error/crash".equals(event.get("name"))) {
                report = event;
            }
        }
        String stacktrace = (String) ((Map<?, ?>) report.get("parameters")).get("stacktrace");
        assertTrue(stacktrace.startsWith("java.lang.IllegalStateException: boom"));
        // The exception was created inside this method, so its trace names the method.
        assertTrue(stacktrace.contains("at com.quaderia.sdk.XplodeCrashReportTest.anSdkCrashIsReportedAndPassedOn"));
    }
}
