package com.quaderia.sdk.internal.utils;

/**
 * Process-wide state object: Pack creates one in a static field and hands it out through
 * Pack.Oppugno(); no caller reads anything from it.
 */
public final class SharedState {

    public SharedState() {
    }
}
