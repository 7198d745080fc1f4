package com.quaderia.sdk.internal.network;

import java.io.IOException;

public final class NetworkRequestException extends IOException {

    /**
     * Package-private; NetworkRequest.execute reads it to report the failure code.
     */
    final int statusCode;

    /**
     * An exception that is thrown if a network request fails.
     *
     * @param statusCode The status code of this request.
     */
    public NetworkRequestException(int statusCode) {
        super("Failed to execute network request, code " + statusCode);
        this.statusCode = statusCode;
    }

}
