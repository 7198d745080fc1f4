package com.quaderia.sdk.internal.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The network request queue's dependency rule: a request whose dependency failed is failed with
 * -3 and never runs, whether it was waiting when the dependency failed or comes later.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {

    /** A request that waits for its gate, then fails with 3 or succeeds, counting its runs. */
    static final class Step extends NetworkRequest {
        final CountDownLatch gate = new CountDownLatch(1);
        final boolean fails;
        final AtomicInteger runs = new AtomicInteger();

        Step(Set dependencies, boolean fails) {
            super(-2L, dependencies);
            this.fails = fails;
        }

        @Override
        public Object performRequest() throws NetworkRequestException {
            runs.incrementAndGet();
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new NetworkRequestException(-2);
            }
            if (fails) {
                throw new NetworkRequestException(3);
            }
            return "done";
        }

        @Override
        public int getPriority() {
            return 500;
        }
    }

    /** The request's result, or a TimeoutException when its waiters are never released. */
    private static Object resultOf(NetworkRequest request) throws Exception {
        return CompletableFuture.supplyAsync(request::getResult).get(20, TimeUnit.SECONDS);
    }

    @Test
    public void dependentsOfAFailedRequestFailWithoutRunning() throws Exception {
        Step failing = new Step(null, true);
        RequestQueue.getInstance().enqueue(failing);
        Step waiting = new Step(Collections.singleton(failing.getId()), false);
        waiting.gate.countDown();
        RequestQueue.getInstance().enqueue(waiting);

        failing.gate.countDown();
        assertNull(resultOf(failing));
        assertNull(resultOf(waiting));
        assertEquals(0, waiting.runs.get());

        Step late = new Step(Collections.singleton(failing.getId()), false);
        late.gate.countDown();
        RequestQueue.getInstance().enqueue(late);
        assertNull(resultOf(late));
        assertEquals(0, late.runs.get());
    }
}
