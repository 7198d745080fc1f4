package com.quaderia.sdk.dependencies.Orchideous.Lordeza;


/**
 * Animates a float property of a target object, e.g. "translationY" of a View, through the
 * platform ObjectAnimator, which calls the property's setter on every frame.
 */
public class Oppugno extends Glisseo {

    Oppugno(android.animation.ObjectAnimator animator) {
        super(animator);
    }

    public static Oppugno Lordeza(Object target, String propertyName, float... values) {
        return new Oppugno(android.animation.ObjectAnimator.ofFloat(target, propertyName, values));
    }

    /**
     * Same as Tergeo(long), typed for chaining on this class.
     */
    public Oppugno Orchideous(long duration) {
        super.Tergeo(duration);
        return this;
    }
}
