package com.quaderia.sdk.dependencies.nineoldandroids.animation;

/**
 * Listener with empty callbacks, so a subclass overrides only the ones it needs.
 */
public abstract class AnimatorListenerAdapter implements Animator.AnimatorListener {

    public AnimatorListenerAdapter() {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }
}
