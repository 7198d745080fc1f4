package com.quaderia.sdk.dependencies.Orchideous.Lordeza;

/**
 * Listener with empty callbacks, so a subclass overrides only the ones it needs.
 */
public abstract class Orchideous implements Lordeza_2.Imperio {

    public Orchideous() {
    }

    @Override
    public void Lordeza(Lordeza_2 animation) {
    }

    @Override
    public void Orchideous(Lordeza_2 animation) {
    }
}
