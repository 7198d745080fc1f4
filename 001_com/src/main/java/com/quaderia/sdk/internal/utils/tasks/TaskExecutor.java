package com.quaderia.sdk.internal.utils.tasks;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's task executor: runInBackground(Runnable) runs work on a background thread, runOnUiThread(Runnable)
 * on the UI thread, runOnIoThread(Runnable) on one serial I/O thread (queue files are touched in order),
 * and runInBackground(Runnable, long) runs work on a background thread after a delay.
 * <p>
 * Delays are kept by a Handler on the main looper, so they follow the main looper's clock, and
 * nothing here sleeps.
 */
public final class TaskExecutor {
    private static TaskExecutor instance;

    private final ExecutorService background = Executors.newCachedThreadPool(new NamedThreadFactory("Xplode Worker"));
    private final ExecutorService io = Executors.newSingleThreadExecutor(new NamedThreadFactory("Xplode IO"));
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TaskExecutor() {
    }

    public static synchronized TaskExecutor getInstance() {
        if (instance == null)
            instance = new TaskExecutor();
        return instance;
    }

    /**
     * Runs the task on a background thread.
     */
    public final void runInBackground(Runnable task) {
        background.execute(task);
    }

    /**
     * Runs the task on the UI thread. It is always posted, also when called on the UI thread, so
     * it runs after the caller returns.
     */
    public final void runOnUiThread(Runnable task) {
        mainHandler.post(task);
    }

    /**
     * Runs the task on the serial I/O thread, after every task given there before it.
     */
    public final void runOnIoThread(Runnable task) {
        io.execute(task);
    }

    /**
     * Runs the task on a background thread once the delay (ms) has passed. Cancelling the returned
     * future before then removes the pending run; cancel(true) interrupts a run in progress.
     */
    public final ScheduledFuture<?> runInBackground(Runnable task, long delayMillis) {
        DelayedTask delayed = new DelayedTask(task, delayMillis);
        mainHandler.postDelayed(delayed, delayMillis);
        return delayed;
    }

    /**
     * Posted to the main looper; when it fires it hands the work to the background executor.
     */
    private final class DelayedTask implements ScheduledFuture<Object>, Runnable {
        private final FutureTask<Object> work;
        private final long runAt;

        DelayedTask(Runnable task, long delayMillis) {
            this.work = new FutureTask<Object>(task, null);
            this.runAt = SystemClock.uptimeMillis() + delayMillis;
        }

        @Override
        public void run() {
            if (!work.isDone())
                background.execute(work);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            mainHandler.removeCallbacks(this);
            return work.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isCancelled() {
            return work.isCancelled();
        }

        @Override
        public boolean isDone() {
            return work.isDone();
        }

        @Override
        public Object get() throws InterruptedException, ExecutionException {
            return work.get();
        }

        @Override
        public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return work.get(timeout, unit);
        }

        @Override
        public long getDelay(TimeUnit unit) {
            return unit.convert(runAt - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        }

        @Override
        public int compareTo(Delayed other) {
            long diff = getDelay(TimeUnit.MILLISECONDS) - other.getDelay(TimeUnit.MILLISECONDS);
            return diff < 0 ? -1 : diff > 0 ? 1 : 0;
        }
    }

    private static final class NamedThreadFactory implements ThreadFactory {
        private final String name;
        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, name + " #" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
