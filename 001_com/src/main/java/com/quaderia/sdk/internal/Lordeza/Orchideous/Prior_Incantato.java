package com.quaderia.sdk.internal.Lordeza.Orchideous;

/**
 * Event queue: holds Flipendo entries, in the queue file or in memory.
 */
public final class Prior_Incantato extends com.quaderia.sdk.internal.Lordeza.Tergeo {
    public Prior_Incantato(com.quaderia.sdk.dependencies.Tergeo.Orchideous.Tergeo queue) {
        super(queue);
    }

    public Prior_Incantato(com.quaderia.sdk.dependencies.Tergeo.Orchideous.Orchideous queue) {
        super(queue);
    }

    @Override
    public final void Lordeza(Object event) {
        // The cast makes a non-Flipendo argument fail with ClassCastException before the
        // superclass sees it.
        super.Lordeza((Flipendo) event);
    }
}
