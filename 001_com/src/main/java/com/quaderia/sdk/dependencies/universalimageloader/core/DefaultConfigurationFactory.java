/*
 * Builds fixed-size thread pools for image loads. Each call picks a FIFO or LIFO queue, names its
 * threads with a number unique to that pool, and makes them daemon threads with a clamped
 * priority. The LIFO queue sends every insertion to the head of a deque, so the most recently
 * submitted load is taken first.
 */
package com.quaderia.sdk.dependencies.universalimageloader.core;

import com.quaderia.sdk.dependencies.universalimageloader.core.assist.QueueProcessingType;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds the executors the loader runs its loads on.
 */
public final class DefaultConfigurationFactory {

    /**
     * Shared by all calls and incremented once per pool, so the second pool's threads are named
     * "image-loader-2-1", "image-loader-2-2", and so on.
     */
    private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);

    private DefaultConfigurationFactory() {
    }

    /**
     * A pool of threadPoolSize daemon threads of the given priority, taking queued loads in the
     * given order.
     */
    public static Executor createExecutor(int threadPoolSize, final int threadPriority, QueueProcessingType processingType) {
        BlockingQueue<Runnable> queue = processingType == QueueProcessingType.LIFO
                ? new LifoQueue()
                : new LinkedBlockingQueue<Runnable>();
        final String prefix = "image-loader-" + POOL_NUMBER.getAndIncrement() + "-";
        ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger threadNumber = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, prefix + threadNumber.getAndIncrement());
                thread.setDaemon(true);
                // Clamps the priority into the range Thread.setPriority accepts, since it throws
                // IllegalArgumentException outside it. For example, NORM_PRIORITY - 2 = 3 passes
                // unchanged, while 20 becomes MAX_PRIORITY (10).
                thread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, threadPriority)));
                return thread;
            }
        };
        // Core and maximum sizes are equal, so the pool never grows past threadPoolSize. Because
        // the queue is unbounded, extra loads wait in it rather than being rejected.
        return new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 0L, TimeUnit.MILLISECONDS, queue, threadFactory);
    }

    /** A queue whose newest element is taken first. */
    private static final class LifoQueue extends LinkedBlockingDeque<Runnable> {

        @Override
        public boolean offer(Runnable runnable) {
            // ThreadPoolExecutor enqueues through offer, so this override is what makes the pool
            // run the newest load first. Taking still happens from the head.
            return offerFirst(runnable);
        }

        @Override
        public boolean add(Runnable runnable) {
            // The deque is unbounded, so addFirst does not fail on capacity and true can be
            // returned directly.
            addFirst(runnable);
            return true;
        }

        @Override
        public void put(Runnable runnable) throws InterruptedException {
            putFirst(runnable);
        }
    }
}
