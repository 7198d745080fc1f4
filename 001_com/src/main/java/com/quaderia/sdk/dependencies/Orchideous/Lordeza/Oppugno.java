package com.quaderia.sdk.dependencies.Orchideous.Lordeza;

import android.animation.ObjectAnimator;

/**
 * Animates a float property of a target object, e.g. "translationY" of a View, through the
 * platform ObjectAnimator, which calls the property's setter on every frame.
 */
public class Oppugno extends Glisseo {

    Oppugno(ObjectAnimator animator) {
        super(animator);
    }

    public static Oppugno Lordeza(Object target, String propertyName, float... values) {
        return new Oppugno(ObjectAnimator.ofFloat(target, propertyName, values));
    }

    /**
     * Same as Tergeo(long), typed for chaining on this class.
     */
    public Oppugno Orchideous(long duration) {
        Tergeo(duration);
        return this;
    }
}
