package com.quaderia.sdk.internal.analytics.batch;

import com.quaderia.sdk.internal.analytics.Tergeo;

public final class Flipendo extends Tergeo {
    public Flipendo(com.quaderia.sdk.dependencies.squareup.tape.InMemoryObjectQueue queue) {
        super(queue);
    }

    public Flipendo(com.quaderia.sdk.dependencies.squareup.tape.FileObjectQueue queue) {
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
