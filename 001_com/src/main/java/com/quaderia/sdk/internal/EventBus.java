package com.quaderia.sdk.internal;

import com.quaderia.sdk.dependencies.squareup.otto.Bus;

/**
 * The SDK's one event bus. Every part of the SDK registers and posts through
 * EventBus.getInstance(); events come from worker threads as well as the UI thread.
 */
public final class EventBus extends Bus {
    private static final EventBus INSTANCE = new EventBus();

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }
}
