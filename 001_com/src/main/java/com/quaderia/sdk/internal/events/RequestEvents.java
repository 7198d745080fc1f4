package com.quaderia.sdk.internal.events;

public final class RequestEvents {
    public static final class RequestSucceededEvent {
        public com.quaderia.sdk.internal.network.NetworkRequest request;

        public RequestSucceededEvent(com.quaderia.sdk.internal.network.NetworkRequest request) {
            this.request = request;
        }
    }

    /**
     * Pairs a request with an int code. Only the request is public, and the code has no accessor
     * here.
     */
    public static final class RequestFailedEvent {
        public com.quaderia.sdk.internal.network.NetworkRequest request;
        private int code;

        public RequestFailedEvent(com.quaderia.sdk.internal.network.NetworkRequest request, int code) {
            this.request = request;
            this.code = code;
        }
    }
}
