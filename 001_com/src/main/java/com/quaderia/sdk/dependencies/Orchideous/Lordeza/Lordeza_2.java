package com.quaderia.sdk.dependencies.Orchideous.Lordeza;

import android.animation.TimeInterpolator;

/**
 * Base of the animation wrappers. Each subclass hands over the platform animator that does the
 * work; interpolator, listeners, start and cancel go straight to it.
 */
public abstract class Lordeza_2 {

    /**
     * Start and end callbacks of an animation. A cancelled animation also reports its end.
     */
    public interface Imperio {
        void Lordeza(Lordeza_2 animation);

        void Orchideous(Lordeza_2 animation);
    }

    /**
     * The platform animator behind this wrapper.
     */
    abstract android.animation.Animator platformAnimator();

    /**
     * Copies the fields that callers write directly onto the platform animator. Runs right before
     * the start, and for the members of a set when the set starts.
     */
    void applyFields() {
    }

    public void Lordeza(TimeInterpolator interpolator) {
        platformAnimator().setInterpolator(interpolator);
    }

    public void Lordeza(final Imperio listener) {
        platformAnimator().addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                listener.Lordeza(Lordeza_2.this);
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                listener.Orchideous(Lordeza_2.this);
            }
        });
    }

    /**
     * Starts the animation on the calling thread's looper.
     */
    public void Lordeza() {
        applyFields();
        platformAnimator().start();
    }

    /**
     * Stops the animation where it is; the end callbacks still run.
     */
    public void Orchideous() {
        platformAnimator().cancel();
    }
}
