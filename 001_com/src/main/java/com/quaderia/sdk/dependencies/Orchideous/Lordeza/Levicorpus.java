package com.quaderia.sdk.dependencies.Orchideous.Lordeza;


/**
 * Evaluator for colours given as ARGB Integers: each channel is interpolated separately. The
 * platform ArgbEvaluator does the work.
 */
public class Levicorpus extends android.animation.ArgbEvaluator {

    public Levicorpus() {
    }
}
