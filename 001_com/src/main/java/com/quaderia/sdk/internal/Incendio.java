package com.quaderia.sdk.internal;

/**
 * The SDK's one event bus. Every part of the SDK registers and posts through
 * Incendio.Lordeza(); events come from worker threads as well as the UI thread.
 */
public final class Incendio extends com.quaderia.sdk.dependencies.squareup.otto.Bus {
    private static final Incendio INSTANCE = new Incendio();

    private Incendio() {
    }

    public static Incendio Lordeza() {
        return INSTANCE;
    }
}
