package com.quaderia.sdk.dependencies.nineoldandroids.view;

import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.view.View;
import com.quaderia.sdk.dependencies.nineoldandroids.animation.Animator;

/**
 * Chained animation of a View's drawing properties on top of the View's own
 * ViewPropertyAnimator. The animation starts by itself on the next frame. As with the View's
 * animator, settings (duration, interpolator, listener) stay in place for later animations of
 * the same View.
 */
public final class ViewPropertyAnimator {

    private final android.view.ViewPropertyAnimator animator;

    private ViewPropertyAnimator(android.view.ViewPropertyAnimator animator) {
        this.animator = animator;
    }

    public static ViewPropertyAnimator animate(View view) {
        return new ViewPropertyAnimator(view.animate());
    }

    public ViewPropertyAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public ViewPropertyAnimator setStartDelay(long startDelay) {
        animator.setStartDelay(startDelay);
        return this;
    }

    public ViewPropertyAnimator setInterpolator(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
        return this;
    }

    /**
     * The View's animator has no wrapper object, so the callbacks receive null as the animation.
     */
    public ViewPropertyAnimator setListener(final Animator.AnimatorListener listener) {
        animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                listener.onAnimationStart(null);
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                listener.onAnimationEnd(null);
            }
        });
        return this;
    }

    public ViewPropertyAnimator translationX(float translationX) {
        animator.translationX(translationX);
        return this;
    }

    public ViewPropertyAnimator translationY(float translationY) {
        animator.translationY(translationY);
        return this;
    }

    public ViewPropertyAnimator scaleX(float scaleX) {
        animator.scaleX(scaleX);
        return this;
    }

    public ViewPropertyAnimator scaleY(float scaleY) {
        animator.scaleY(scaleY);
        return this;
    }

    public ViewPropertyAnimator alpha(float alpha) {
        animator.alpha(alpha);
        return this;
    }
}
