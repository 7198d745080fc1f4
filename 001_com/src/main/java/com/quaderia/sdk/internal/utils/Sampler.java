package com.quaderia.sdk.internal.utils;

/**
 * Sampling helper: the promotion manager creates one before each sampling check. The random draw
 * itself is done by the manager.
 */
public final class Sampler {

    public Sampler() {
    }
}
