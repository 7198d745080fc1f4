package com.quaderia.sdk.dependencies.nineoldandroids.animation;


/**
 * Animates a float property of a target object, e.g. "translationY" of a View, through the
 * platform ObjectAnimator, which calls the property's setter on every frame.
 */
public class ObjectAnimator extends ValueAnimator {

    ObjectAnimator(android.animation.ObjectAnimator animator) {
        super(animator);
    }

    public static ObjectAnimator ofFloat(Object target, String propertyName, float... values) {
        return new ObjectAnimator(android.animation.ObjectAnimator.ofFloat(target, propertyName, values));
    }

    /**
     * Same as ValueAnimator.setDuration(long), typed for chaining on this class.
     */
    public ObjectAnimator setDuration(long duration) {
        super.setDuration(duration);
        return this;
    }
}
