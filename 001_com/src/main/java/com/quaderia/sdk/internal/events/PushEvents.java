package com.quaderia.sdk.internal.events;

/**
 * Push registration events.
 */
public final class PushEvents {
    /**
     * The server accepted the push token (GCM ID) held in token.
     */
    public static final class PushRegisteredEvent {
        public final String token;

        public PushRegisteredEvent(String token) {
            this.token = token;
        }
    }
}
