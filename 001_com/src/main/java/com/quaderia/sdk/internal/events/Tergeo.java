package com.quaderia.sdk.internal.events;

public final class Tergeo {
    public static final class Orchideous {
        public com.quaderia.sdk.internal.network.Lordeza_2 Lordeza;

        public Orchideous(com.quaderia.sdk.internal.network.Lordeza_2 request) {
            this.Lordeza = request;
        }
    }

    /**
     * Pairs a request with an int code. Only the request is public, and the code has no accessor
     * here.
     */
    public static final class Lordeza_2 {
        public com.quaderia.sdk.internal.network.Lordeza_2 Lordeza;
        private int code;

        public Lordeza_2(com.quaderia.sdk.internal.network.Lordeza_2 request, int code) {
            this.Lordeza = request;
            this.code = code;
        }
    }
}
