package com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza;

/**
 * Where a delivered bitmap came from.
 */
public enum Reducio {
    NETWORK,
    DISK_CACHE,
    MEMORY_CACHE
}
