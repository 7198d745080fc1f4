package com.quaderia.sdk.internal.utils;

/**
 * Process-wide state object: XplodeCore creates one in a static field and hands it out through
 * XplodeCore.getSharedState(); no caller reads anything from it.
 */
public final class SharedState {

    public SharedState() {
    }
}
