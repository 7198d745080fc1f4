package com.quaderia.sdk.internal.ui;

import android.view.animation.Interpolator;

/**
 * The pace of the dock's bounce: the dock's keyframes run start, overshoot, rest, and this curve
 * takes it quickly past its resting place, then lets it settle back slowly.
 */
public final class EaseOutCubicInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        float remaining = 1.0f - input;
        return 1.0f - remaining * remaining * remaining;
    }
}
