package com.quaderia.sdk.dependencies.nineoldandroids.animation;

import android.animation.TypeEvaluator;

/**
 * Animates a value between the given values over the duration, on top of the platform
 * ValueAnimator.
 */
public class ValueAnimator extends Animator {

    /**
     * Called on every frame, after the value has been updated.
     */
    public interface AnimatorUpdateListener {
        void onAnimationUpdate(ValueAnimator animation);
    }

    /**
     * Fraction of the animation done at the latest frame, from 0 to 1 (after the interpolator).
     * Refreshed before the update listeners run.
     */
    public float animatedFraction;

    /**
     * Delay in ms before the animation starts, read when it is started.
     */
    public long startDelay;

    final android.animation.ValueAnimator animator;

    ValueAnimator(android.animation.ValueAnimator animator) {
        this.animator = animator;
        // Added first, so it runs before any listener added later.
        animator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                animatedFraction = animation.getAnimatedFraction();
            }
        });
    }

    public static ValueAnimator ofInt(int... values) {
        return new ValueAnimator(android.animation.ValueAnimator.ofInt(values));
    }

    public static ValueAnimator ofObject(TypeEvaluator evaluator, Object... values) {
        return new ValueAnimator(android.animation.ValueAnimator.ofObject(evaluator, values));
    }

    public ValueAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void addUpdateListener(final AnimatorUpdateListener listener) {
        animator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                listener.onAnimationUpdate(ValueAnimator.this);
            }
        });
    }

    /**
     * The value at the latest frame: an Integer for the int animators, the evaluator's result for
     * the object ones.
     */
    public Object getAnimatedValue() {
        return animator.getAnimatedValue();
    }

    @Override
    android.animation.Animator platformAnimator() {
        return animator;
    }

    @Override
    void applyFields() {
        animator.setStartDelay(startDelay);
    }
}
