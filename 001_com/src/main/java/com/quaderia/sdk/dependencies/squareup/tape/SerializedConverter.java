package com.quaderia.sdk.dependencies.squareup.tape;


import java.io.Serializable;

/**
 * Converter that stores queue entries with Java serialization.
 */
public class SerializedConverter<T extends Serializable> extends com.squareup.tape.SerializedConverter<T> implements FileObjectQueue.Converter<T> {
    public SerializedConverter() {
        super();
    }
}
