package com.quaderia.sdk.dependencies.universalimageloader.core.assist;

/**
 * Where a delivered bitmap came from.
 */
public enum LoadedFrom {
    NETWORK,
    DISK_CACHE,
    MEMORY_CACHE
}
