package com.quaderia.sdk.internal.events;

/**
 * Push registration events.
 */
public final class Levicorpus {
    /**
     * The server accepted the push token (GCM ID) held in Lordeza.
     */
    public static final class Lordeza_2 {
        public final String Lordeza;

        public Lordeza_2(String token) {
            this.Lordeza = token;
        }
    }
}
