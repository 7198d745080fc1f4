/*
 * Tests that CrashReporter's handler passes each exception to the handler set in previousHandler.
 * The first exception keeps the stack trace from where it was created in this test. The second has
 * its stack replaced with one frame from a game class. The recorded reference must be the same
 * object each time.
 */
package com.quaderia.sdk.internal.utils;

import static org.junit.Assert.assertSame;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The crash handler always hands the exception on to the handler it replaced.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    @Test
    public void previousHandlerReceivesEveryException() {
        final AtomicReference<Throwable> received = new AtomicReference<Throwable>();
        CrashReporter reporter = new CrashReporter();
        // Stands in for the handler that was installed before, and records the last exception it
        // receives.
        reporter.previousHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                received.set(e);
            }
        };

        RuntimeException fromSdk = new RuntimeException("boom");
        reporter.handler.uncaughtException(Thread.currentThread(), fromSdk);
        assertSame(fromSdk, received.get());

        IllegalStateException fromElsewhere = new IllegalStateException("elsewhere");
        // A single frame in org.game.Main, so this exception's stack has no frame from
        // com.quaderia.
        fromElsewhere.setStackTrace(new StackTraceElement[] { new StackTraceElement("org.game.Main", "run", "Main.java", 1) });
        reporter.handler.uncaughtException(Thread.currentThread(), fromElsewhere);
        // assertSame on a new object, so a leftover value from the first call cannot pass this
        // check.
        assertSame(fromElsewhere, received.get());
    }
}
