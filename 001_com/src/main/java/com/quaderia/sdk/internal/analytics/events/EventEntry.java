package com.quaderia.sdk.internal.analytics.events;

import java.io.Serializable;

/**
 * Entry of the event queue: one event waiting to be grouped into a session and uploaded.
 */
public final class EventEntry implements Serializable {
    public Event event;

    public EventEntry(Event event) {
        this.event = event;
    }

    /**
     * Receives the events taken from the event queue.
     */
    public interface Callback {
        void onEvent(Event event);
    }
}
