package com.quaderia.sdk.internal.network;

import android.os.ConditionVariable;

import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.events.RequestEvents;

import java.util.HashSet;
import java.util.Set;

/**
 * Subclasses supply performRequest and getPriority. Only RequestQueue may run execute, and
 * getResult() blocks until a run ends.
 */
public abstract class NetworkRequest {

    /**
     * One instance is shared by every request without dependencies, so nothing may add to it.
     */
    protected static final HashSet noDependencies = new HashSet();

    protected ConditionVariable finished;
    protected long id;
    protected Set dependencies;

    protected Object result;
    public long createdAt;
    private String description;

    public NetworkRequest(long id, Set dependencies) {
        // Starts closed so that getResult() blocks until the first execute finishes.
        this.finished = new ConditionVariable(false);

        this.id = id;
        this.dependencies = dependencies;
        this.createdAt = System.currentTimeMillis();
        this.description = "Request { ID: " + id + ", type: " + this.getClass().getSimpleName() + " }";
    }

    /**
     * The network request will pass its return value as the result
     * of the request. When this method returns, the getResult()
     * method is notified.
     */
    public final Object execute() {
        // -2 marks a request that has not been given an ID by the queue yet.
        if (id == -2L) {
            throw new RuntimeException("You cannot execute tasks outside of the network queue.");
        }

        // Closing again makes getResult() wait for this run, and clearing result makes a failed run
        // return null.
        finished.close();
        result = null;

        try {
            result = performRequest();
            // The success event is posted before waiters are released by finally.
            succeed();

        } catch (NetworkRequestException e) {
            // Only NetworkRequestException posts a failure event. Other exceptions propagate
            // without one, but finally still releases waiters.
            fail(e.statusCode);

        } finally {
            finished.open();
        }

        return result;
    }

    /**
     * Performs the actual network request.
     *
     * @return The request result.
     *
     * @throws NetworkRequestException If the request fails, you should throw this exception
     *                                 with the corresponding error code. Throwing this exception
     *                                 will pass it to the listener and will fail any dependant
     *                                 request.
     */
    public abstract Object performRequest() throws NetworkRequestException;

    /**
     * Notifies listeners that this request has failed.
     *
     * @param statusCode The status code of the failure.
     */
    public final void fail(int statusCode) {
        // RequestQueue also calls this with -3 when a dependency of this request has failed.
        EventBus.getInstance().post(new RequestEvents.RequestFailedEvent(this, statusCode));
    }

    /**
     * Notifies listeners that this request has succeeded.
     */
    public final void succeed() {
        EventBus.getInstance().post(new RequestEvents.RequestSucceededEvent(this));
    }

    /**
     * Waits until this request's result is ready.
     *
     * @return The request result.
     */
    public final Object getResult() {
        finished.block();
        return result;
    }

    /**
     * Defines the importance of this request and defines where
     * it will be placed in the queue.
     *
     * @return The request's priority.
     */
    public abstract int getPriority();

    /**
     * The unique ID of this request.
     *
     * @return This request's ID.
     */
    public final long getId() {
        return id;
    }

    /**
     * The unique ID of this request.
     */
    public final void setId(long id) {
        this.id = id;
        // Rebuilt so toString shows the assigned ID instead of the one given to the constructor,
        // such as -2.
        this.description = "Request { ID: " + this.id + ", type: " + this.getClass().getSimpleName() + " }";
    }

    /**
     * The set of requests that must succeed first in order
     * for this request to be executed.
     *
     * @return The dependency set.
     */
    public final Set getDependencies() {
        // Never returns null.
        return dependencies == null ? noDependencies : dependencies;
    }

    @Override
    public String toString() {
        return description;
    }

}
