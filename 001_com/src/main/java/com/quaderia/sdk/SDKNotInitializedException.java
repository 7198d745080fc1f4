package com.quaderia.sdk;

/**
 * Thrown when the SDK is used before it is initialized, or initialized with a missing or
 * invalid configuration.
 */
public class SDKNotInitializedException extends RuntimeException {
    public SDKNotInitializedException(String message) {
        super(message);
    }
}
