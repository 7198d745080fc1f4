package com.quaderia.sdk.dependencies.Orchideous.Tergeo;

import android.animation.TimeInterpolator;
import android.view.View;

/**
 * Chained animation of a View's drawing properties on top of the View's own
 * ViewPropertyAnimator. The animation starts by itself on the next frame. As with the View's
 * animator, settings (duration, interpolator, listener) stay in place for later animations of
 * the same View.
 */
public final class Orchideous {

    private final android.view.ViewPropertyAnimator animator;

    private Orchideous(android.view.ViewPropertyAnimator animator) {
        this.animator = animator;
    }

    public static Orchideous Lordeza(View view) {
        return new Orchideous(view.animate());
    }

    public Orchideous Lordeza(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public Orchideous Orchideous(long startDelay) {
        animator.setStartDelay(startDelay);
        return this;
    }

    public Orchideous Lordeza(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
        return this;
    }

    /**
     * The View's animator has no wrapper object, so the callbacks receive null as the animation.
     */
    public Orchideous Lordeza(final com.quaderia.sdk.dependencies.Orchideous.Lordeza.Lordeza_2.Imperio listener) {
        animator.setListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                listener.Lordeza(null);
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                listener.Orchideous(null);
            }
        });
        return this;
    }

    public Orchideous Lordeza(float translationX) {
        animator.translationX(translationX);
        return this;
    }

    public Orchideous Orchideous(float translationY) {
        animator.translationY(translationY);
        return this;
    }

    public Orchideous Tergeo(float scaleX) {
        animator.scaleX(scaleX);
        return this;
    }

    public Orchideous Flipendo(float scaleY) {
        animator.scaleY(scaleY);
        return this;
    }

    public Orchideous Levicorpus(float alpha) {
        animator.alpha(alpha);
        return this;
    }
}
