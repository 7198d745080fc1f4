package com.quaderia.sdk.internal.Lordeza.Lordeza;

import com.quaderia.sdk.internal.Lordeza.Tergeo;

public final class Flipendo extends Tergeo {
    public Flipendo(com.quaderia.sdk.dependencies.Tergeo.Orchideous.Tergeo queue) {
        super(queue);
    }

    public Flipendo(com.quaderia.sdk.dependencies.Tergeo.Orchideous.Orchideous queue) {
        super(queue);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void Lordeza(Object batch) {
        // The cast makes a non-Orchideous argument fail with ClassCastException before the
        // superclass sees it.
        super.Lordeza((Orchideous) batch);
    }
}
