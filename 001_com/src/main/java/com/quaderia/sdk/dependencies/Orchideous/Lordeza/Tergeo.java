package com.quaderia.sdk.dependencies.Orchideous.Lordeza;

import android.animation.Animator;
import android.animation.AnimatorSet;

/**
 * Runs several animations together through the platform AnimatorSet.
 */
public class Tergeo extends Lordeza_2 {

    private final AnimatorSet set = new AnimatorSet();
    private Lordeza_2[] members = new Lordeza_2[0];

    public Tergeo() {
    }

    /**
     * Plays the given animations together; they replace any given before.
     */
    public void Lordeza(Lordeza_2... animations) {
        members = animations.clone();
        Animator[] platform = new Animator[animations.length];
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
    Animator platformAnimator() {
        return set;
    }

    @Override
    void applyFields() {
        for (Lordeza_2 member : members) {
            member.applyFields();
        }
    }
}
