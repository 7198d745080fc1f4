package com.quaderia.sdk.dependencies.Orchideous.Lordeza;

import android.animation.ArgbEvaluator;

/**
 * Evaluator for colours given as ARGB Integers: each channel is interpolated separately. The
 * platform ArgbEvaluator does the work.
 */
public class Levicorpus extends ArgbEvaluator {

    public Levicorpus() {
    }
}
