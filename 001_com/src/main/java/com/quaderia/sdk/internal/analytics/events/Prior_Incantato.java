package com.quaderia.sdk.internal.analytics.events;

/**
 * Event queue: holds Flipendo entries, in the queue file or in memory.
 */
public final class Prior_Incantato extends com.quaderia.sdk.internal.analytics.Tergeo {
    public Prior_Incantato(com.quaderia.sdk.dependencies.squareup.tape.InMemoryObjectQueue queue) {
        super(queue);
    }

    public Prior_Incantato(com.quaderia.sdk.dependencies.squareup.tape.FileObjectQueue queue) {
        super(queue);
    }

    @Override
    public final void Lordeza(Object event) {
        // The cast makes a non-Flipendo argument fail with ClassCastException before the
        // superclass sees it.
        super.Lordeza((Flipendo) event);
    }
}
