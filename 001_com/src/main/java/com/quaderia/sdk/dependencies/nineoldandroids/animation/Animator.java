package com.quaderia.sdk.dependencies.nineoldandroids.animation;

import android.animation.TimeInterpolator;

/**
 * Base of the animation wrappers. Each subclass hands over the platform animator that does the
 * work; interpolator, listeners, start and cancel go straight to it.
 */
public abstract class Animator {

    /**
     * Start and end callbacks of an animation. A cancelled animation also reports its end.
     */
    public interface AnimatorListener {
        void onAnimationStart(Animator animation);

        void onAnimationEnd(Animator animation);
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

    public void setInterpolator(TimeInterpolator interpolator) {
        platformAnimator().setInterpolator(interpolator);
    }

    public void addListener(final AnimatorListener listener) {
        platformAnimator().addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                listener.onAnimationStart(Animator.this);
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                listener.onAnimationEnd(Animator.this);
            }
        });
    }

    /**
     * Starts the animation on the calling thread's looper.
     */
    public void start() {
        applyFields();
        platformAnimator().start();
    }

    /**
     * Stops the animation where it is; the end callbacks still run.
     */
    public void cancel() {
        platformAnimator().cancel();
    }
}
