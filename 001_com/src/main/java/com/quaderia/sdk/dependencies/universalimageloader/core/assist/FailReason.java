package com.quaderia.sdk.dependencies.universalimageloader.core.assist;

/**
 * Why an image could not be loaded, handed to the listener's failure callback.
 */
public class FailReason {

    public enum Type {
        /** The image could not be downloaded or read (including HTTP errors such as 404). */
        IO_ERROR,
        /** The bytes are not an image BitmapFactory can decode. */
        DECODING_ERROR,
        /** Not enough memory to decode the image. */
        OUT_OF_MEMORY,
        /** The loader was not initialised, or another error. */
        UNKNOWN
    }

    private final Type type;
    private final Throwable cause;

    public FailReason(Type type, Throwable cause) {
        this.type = type;
        this.cause = cause;
    }

    public Type getType() {
        return type;
    }

    /** The exception behind the failure, or null. */
    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return cause == null ? type.toString() : type + ": " + cause;
    }
}
