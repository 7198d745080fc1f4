package com.quaderia.sdk.dependencies.Orchideous.Lordeza;


/**
 * Runs several animations together through the platform AnimatorSet.
 */
public class Tergeo extends Lordeza_2 {

    private final android.animation.AnimatorSet set = new android.animation.AnimatorSet();
    private Lordeza_2[] members = new Lordeza_2[0];

    public Tergeo() {
    }

    /**
     * Plays the given animations together; they replace any given before.
     */
    public void Lordeza(Lordeza_2... animations) {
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
    public Tergeo Orchideous(long duration) {
        set.setDuration(duration);
        return this;
    }

    @Override
    android.animation.Animator platformAnimator() {
        return set;
    }

    @Override
    void applyFields() {
        for (Lordeza_2 member : members) {
            member.applyFields();
        }
    }
}
