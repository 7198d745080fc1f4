package com.quaderia.sdk.internal.analytics.events;

import java.io.Serializable;

/**
 * Entry of the event queue: one event waiting to be grouped into a session and uploaded.
 */
public final class Flipendo implements Serializable {
    public Orchideous Lordeza;

    public Flipendo(Orchideous event) {
        this.Lordeza = event;
    }

    /**
     * Receives the events taken from the event queue.
     */
    public interface Lordeza_2 {
        void Lordeza(Orchideous event);
    }
}
