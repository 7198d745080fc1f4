package com.quaderia.sdk.dependencies.nineoldandroids.animation;


/**
 * Runs several animations together through the platform AnimatorSet.
 */
public class AnimatorSet extends Animator {

    private final android.animation.AnimatorSet set = new android.animation.AnimatorSet();
    private Animator[] members = new Animator[0];

    public AnimatorSet() {
    }

    /**
     * Plays the given animations together; they replace any given before.
     */
    public void playTogether(Animator... animations) {
        members = animations.clone();
        android.animation.Animator[] platform = new android.animation.Animator[animations.length];
        for (int i = 0; i < animations.length; i++) {
            platform[i] = animations[i].platformAnimator();
        }
        set.playTogether(platform);
    }

    /**
     * Sets the duration of every member.
     */
    public AnimatorSet setDuration(long duration) {
        set.setDuration(duration);
        return this;
    }

    @Override
    android.animation.Animator platformAnimator() {
        return set;
    }

    @Override
    void applyFields() {
        for (Animator member : members) {
            member.applyFields();
        }
    }
}
