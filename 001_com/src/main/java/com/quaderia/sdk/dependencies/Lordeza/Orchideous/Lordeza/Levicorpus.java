package com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza;

/**
 * Order in which queued loads are started: first queued first (FIFO) or last queued first (LIFO).
 */
public enum Levicorpus {
    FIFO,
    LIFO
}
