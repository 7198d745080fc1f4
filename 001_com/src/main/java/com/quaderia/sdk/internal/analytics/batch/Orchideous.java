package com.quaderia.sdk.internal.analytics.batch;

import java.io.Serializable;

/**
 * Entry of the batch queue: one batch of sessions waiting to be uploaded.
 */
public final class Orchideous implements Serializable {
    public Lordeza_2 Lordeza;

    public Orchideous(Lordeza_2 batch) {
        this.Lordeza = batch;
    }
}
