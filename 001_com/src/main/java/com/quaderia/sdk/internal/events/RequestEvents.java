/*
 * Result events for a NetworkRequest: success carries only the request, failure adds an integer
 * code.
 */
package com.quaderia.sdk.internal.events;

import com.quaderia.sdk.internal.network.NetworkRequest;

public final class RequestEvents {
    public static final class RequestSucceededEvent {
        public NetworkRequest request;

        public RequestSucceededEvent(NetworkRequest request) {
            this.request = request;
        }
    }

    public static final class RequestFailedEvent {
        public NetworkRequest request;
        /**
         * Private with no accessor, so receivers can read only the request.
         */
        private int code;

        public RequestFailedEvent(NetworkRequest request, int code) {
            this.request = request;
            this.code = code;
        }
    }
}
