package com.quaderia.sdk.dependencies.Tergeo.Orchideous;


import java.io.Serializable;

/**
 * Converter that stores queue entries with Java serialization.
 */
public class Ennervate<T extends Serializable> extends com.squareup.tape.SerializedConverter<T> implements Orchideous.Lordeza_2<T> {
    public Ennervate() {
        super();
    }
}
