package com.quaderia.sdk.dependencies.nineoldandroids.animation;


/**
 * Evaluator for colours given as ARGB Integers: each channel is interpolated separately. The
 * platform ArgbEvaluator does the work.
 */
public class ArgbEvaluator extends android.animation.ArgbEvaluator {

    public ArgbEvaluator() {
    }
}
