/*
 * Adds a listener straight into a new ListenerDispatcher's listeners list, then posts a
 * present-failed event on the EventBus from a separate thread. The test checks that the listener
 * has not run when post returns, and that it runs on the main looper's thread once that looper is
 * idled. The finally block unregisters the dispatcher from the shared bus, so later tests' events
 * don't reach it.
 */
package com.quaderia.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quaderia.sdk.PromotionPresentFailedReason;
import com.quaderia.sdk.SimpleXplodeListener;
import com.quaderia.sdk.internal.events.PromotionEvents;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A present-failed event posted on the bus from a worker thread reaches the registered
 * XplodeListener through the dispatcher, on the UI thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenerDispatcherTest {

    @Test
    public void presentFailedPostedOnWorkerReachesListenerOnUiThread() throws Exception {
        // AtomicReferences carry the callback's arguments and thread out of the anonymous
        // listener, which can only capture effectively final locals.
        final AtomicReference<String> breakpoint = new AtomicReference<String>();
        final AtomicReference<PromotionPresentFailedReason> reason = new AtomicReference<PromotionPresentFailedReason>();
        final AtomicReference<Thread> thread = new AtomicReference<Thread>();

        ListenerDispatcher dispatcher = new ListenerDispatcher();
        try {
            synchronized (dispatcher.listeners) {
                dispatcher.listeners.add(new SimpleXplodeListener() {
                    @Override
                    public void onPromotionPresentFailed(String name, PromotionPresentFailedReason why) {
                        breakpoint.set(name);
                        reason.set(why);
                        thread.set(Thread.currentThread());
                    }
                });
            }

            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    EventBus.getInstance().post(new PromotionEvents.PromotionPresentFailedEvent("level end!", PromotionPresentFailedReason.INVALID_CHARACTERS));
                }
            });
            worker.start();
            // join makes sure post has returned before the first check, so a null breakpoint means
            // delivery was deferred, not still running on the worker.
            worker.join();

            // The callback waits for the UI thread.
            assertNull(breakpoint.get());
            // Idling runs everything queued on the main looper, where the callback was waiting.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("level end!", breakpoint.get());
            assertEquals(PromotionPresentFailedReason.INVALID_CHARACTERS, reason.get());
            // The callback ran on the main looper's thread, not on the worker that posted the
            // event.
            assertSame(Looper.getMainLooper().getThread(), thread.get());
        } finally {
            EventBus.getInstance().unregister(dispatcher);
        }
    }
}
