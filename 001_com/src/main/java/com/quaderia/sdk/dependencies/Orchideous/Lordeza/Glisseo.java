package com.quaderia.sdk.dependencies.Orchideous.Lordeza;

import android.animation.TypeEvaluator;

/**
 * Animates a value between the given values over the duration, on top of the platform
 * ValueAnimator.
 */
public class Glisseo extends Lordeza_2 {

    /**
     * Called on every frame, after the value has been updated.
     */
    public interface Orchideous {
        void Lordeza(Glisseo animation);
    }

    /**
     * Fraction of the animation done at the latest frame, from 0 to 1 (after the interpolator).
     * Refreshed before the update listeners run.
     */
    public float Flipendo;

    /**
     * Delay in ms before the animation starts, read when it is started.
     */
    public long Incarcerous;

    final android.animation.ValueAnimator animator;

    Glisseo(android.animation.ValueAnimator animator) {
        this.animator = animator;
        // Added first, so it runs before any listener added later.
        animator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                Flipendo = animation.getAnimatedFraction();
            }
        });
    }

    public static Glisseo Orchideous(int... values) {
        return new Glisseo(android.animation.ValueAnimator.ofInt(values));
    }

    public static Glisseo Lordeza(TypeEvaluator evaluator, Object... values) {
        return new Glisseo(android.animation.ValueAnimator.ofObject(evaluator, values));
    }

    public Glisseo Tergeo(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void Lordeza(final Orchideous listener) {
        animator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                listener.Lordeza(Glisseo.this);
            }
        });
    }

    /**
     * The value at the latest frame: an Integer for the int animators, the evaluator's result for
     * the object ones.
     */
    public Object Prior_Incantato() {
        return animator.getAnimatedValue();
    }

    @Override
    android.animation.Animator platformAnimator() {
        return animator;
    }

    @Override
    void applyFields() {
        animator.setStartDelay(Incarcerous);
    }
}
