package com.quaderia.sdk.internal.network;

import com.quaderia.sdk.dependencies.squareup.otto.Subscribe;
import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.events.RequestEvents;
import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.utils.tasks.TaskExecutor;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.PriorityQueue;

public final class RequestQueue implements Runnable {

    /**
     * Created when the class loads, which registers the listener and starts the worker thread.
     */
    static RequestQueue instance = new RequestQueue();

    protected final PriorityQueue<NetworkRequest> pendingRequests;
    protected final HashMap<Long, NetworkRequest> activeRequests;

    protected final LinkedHashSet<Long> succeededIds;
    protected final LinkedHashSet<Long> failedIds;

    private static final class RequestComparator implements Serializable, Comparator {

        @Override
        public int compare(Object a, Object b) {
            NetworkRequest a1;
            NetworkRequest b1;

            a1 = (NetworkRequest) a;
            b1 = (NetworkRequest) b;
            
            // Lower getPriority() values sort first. The subtraction overflows when priorities are
            // far apart: Integer.MAX_VALUE minus -1 wraps to Integer.MIN_VALUE, which reverses the
            // order.
            return a1.getPriority() - b1.getPriority();
        }

    }

    protected boolean running;
    protected Thread thread;
    /**
     * IDs start at 0, so assigned IDs never equal -1, the ready marker, or -2, the unassigned
     * marker.
     */
    protected long nextId;

    protected RequestQueue() {
        pendingRequests = new PriorityQueue<NetworkRequest>(10, new RequestComparator());
        succeededIds = new LinkedHashSet();
        failedIds = new LinkedHashSet();
        activeRequests = new HashMap<Long, NetworkRequest>();
        nextId = 0;

        // Register ourselves as an EventBus listener so that we know
        // when requests have succeeded or failed.
        EventBus.getInstance().register(this);

        // Start a background thread to process jobs in the queue.
        running = true;
        thread = new Thread(this);
        // A daemon thread does not keep the process alive on its own.
        thread.setDaemon(true);
        thread.setName("Xplode Network");
        thread.start();
    }

    /**
     * Returns the singleton instance of the request queue.
     *
     * @return The request queue.
     */
    public static RequestQueue getInstance() {
        return instance;
    }

    /**
     * Enqueue a new network request which will eventually be processed by
     * the request queue.
     *
     * @param request The request to be enqueued.
     */
    public final void enqueue(final NetworkRequest request) {
        // Only a null thread reference blocks enqueueing.
        if (thread == null) {
            throw new IllegalStateException("This network request queue has been shut down!");
        }

        synchronized (pendingRequests) {
            // Requests that have not been given an ID yet get the next free one.
            if (request.getId() == -2L) {
                // Assigned under the lock, so concurrent callers get distinct IDs. Requests that
                // already carry an ID keep it.
                request.setId(nextId++);
            }

            // A request whose dependency has already failed fails at once, as requestFailed
            // fails those that were pending.
            for (Object dependingId : request.getDependencies()) {
                if (failedIds.contains(dependingId)) {
                    request.fail(-3);
                    request.finished.open();
                    return;
                }
            }

            // Add the request to our job priority queue.
            pendingRequests.add(request);
            Logger.debug("Queued new request " + request.toString());

            // Wake up the background thread.
            pendingRequests.notifyAll();
        }
    }

    /*
     * This is the core work thread of the request queue. It processes
     * network requests and notifies the SDK EventBus of their
     * result.
     */
    @Override
    public final void run() {
        Logger.debug("Xplode network thread ready...");

        // While the queue is running, pull jobs and run them locally.
        while (running) {
            try {
                final NetworkRequest request;

                // Grab the next request. This method will never return null.
                if ((request = takeNextRequest()) == null) {
                    continue;
                }

                // Save a reference to the request. We might have to fail
                // it later if one of its dependencies fails. The event handlers change this map
                // under the same lock.
                synchronized (pendingRequests) {
                    activeRequests.put(request.getId(), request);
                }

                final long startTime = System.currentTimeMillis();

                // execute runs on the executor from TaskExecutor.getInstance(), so this loop immediately
                // looks for the next ready request. Several requests can run at once, and only
                // dependencies order them.
                TaskExecutor.getInstance().runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("---- Starting request " + request.toString());
                        request.execute();
                        Logger.debug("---- Request done, took " + (System.currentTimeMillis() - startTime) + " ms.");
                    }
                });

            } catch (InterruptedException e) {
                Logger.debug("Interrupted!", e);
            }
        }
    }

    /*
     * Returns the next request that is ready for processing. This means
     * that all of its dependencies have already finished successfully.
     */
    private NetworkRequest takeNextRequest() throws InterruptedException {
        // Operations on the pendingRequest queue must be 'synchronized'.
        synchronized (pendingRequests) {
            NetworkRequest retNext = null;

            while (retNext == null) {
                // Iterate over the priority queue in priority order; its own iterator follows the
                // heap's array order.
                NetworkRequest[] ordered = pendingRequests.toArray(new NetworkRequest[0]);
                Arrays.sort(ordered, pendingRequests.comparator());
                for (NetworkRequest request : ordered) {
                    boolean allDependenciesMet = true;

                    // Now iterate over all dependencies of this request. If all
                    // of them are met, this request is ready for processing. If
                    // one is not met, this request is not ready.
                    for (Object dependingId : request.getDependencies()) {
                        // contains() compares boxed values, so dependency sets must hold Long IDs.
                        // An Integer 5 never equals the Long 5 stored here.
                        if (!succeededIds.contains(dependingId)) {
                            allDependenciesMet = false;
                        }
                    }

                    // If all dependencies are met, we have found our next request.
                    if (allDependenciesMet) {
                        retNext = request;
                        break;
                    }
                }

                // If we have not been able to find a ready request to execute, we go
                // to sleep until the state of the queue changes. Then, we may have
                // more luck.
                if (retNext == null) {
                    // wait() releases the lock. enqueue(request), markReady(), requestSucceeded and
                    // requestFailed all notify, and any wake-up just rescans the queue.
                    pendingRequests.wait();
                }
            }

            // Remove the request from the queue.
            pendingRequests.remove(retNext);

            // Return the request that was found. This method will never
            // return null.
            return retNext;
        }
    }

    /**
     * Marks the reserved request ID -1 as succeeded, so that requests
     * depending on it can be processed.
     */
    public final void markReady() {
        synchronized (pendingRequests) {
            // Requests that list -1 as a dependency stay pending until this is called. Calling it
            // again has no further effect.
            succeededIds.add(-1L);
            pendingRequests.notifyAll();
        }
    }

    /**
     * We want to be notified if requests complete in order to enforce
     * request dependencies.
     *
     * @param success The event triggered when a request completes successfully.
     */
    @Subscribe
    public final void requestSucceeded(RequestEvents.RequestSucceededEvent success) {
        synchronized (pendingRequests) {
            Logger.debug("Request " + success.request + " succeeded, adding to successful request list.");
            activeRequests.remove(success.request.getId());
            // Dependents of this ID become eligible on the next scan, which the notify below
            // triggers.
            succeededIds.add(success.request.getId());
            pendingRequests.notifyAll();
        }
    }

    /**
     * We want to be notified if requests fail in order to enforce
     * request dependencies. If a request failed, this method will
     * fail all other requests that depend on it and propagate an
     * error down the queue.
     *
     * @param fail The event triggered when a request completes with errors.
     */
    @Subscribe
    public final void requestFailed(RequestEvents.RequestFailedEvent fail) {
        synchronized (pendingRequests) {
            failedIds.add(fail.request.getId());

            Logger.debug("Request " + fail.request + " failed, adding to failed request queue...");
            activeRequests.remove(fail.request.getId());

            // Immediately fail all pending requests that have the failed
            // request as a dependency, with an error code saying that one
            // of their dependencies failed.
            for (Iterator<NetworkRequest> it = pendingRequests.iterator(); it.hasNext(); ) {
                NetworkRequest request = it.next();
                if (request.getDependencies().contains(fail.request.getId())) {
                    // -3 marks a dependent whose dependency failed. This fail() posts the same
                    // failure event type that this method handles. The dependent leaves the queue
                    // and its waiters are released with a null result.
                    it.remove();
                    request.fail(-3);
                    request.finished.open();
                }
            }

            // Notify the work queue to wake up and try again to dequeue
            // another request.
            pendingRequests.notifyAll();
        }
    }

}
