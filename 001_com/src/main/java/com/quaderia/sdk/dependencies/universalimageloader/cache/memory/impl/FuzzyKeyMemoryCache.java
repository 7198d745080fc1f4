package com.quaderia.sdk.dependencies.universalimageloader.cache.memory.impl;

import android.graphics.Bitmap;
import com.quaderia.sdk.dependencies.universalimageloader.cache.memory.MemoryCache;

import java.util.Collection;
import java.util.Comparator;

/**
 * Wraps a memory cache so that a new bitmap replaces every entry whose key the comparator finds
 * equal to its own, e.g. the same image at another size.
 */
public class FuzzyKeyMemoryCache implements MemoryCache {

    private final MemoryCache cache;
    private final Comparator keyComparator;

    public FuzzyKeyMemoryCache(MemoryCache cache, Comparator keyComparator) {
        this.cache = cache;
        this.keyComparator = keyComparator;
    }

    @Override
    public Bitmap get(String key) {
        return cache.get(key);
    }

    @Override
    public void put(String key, Bitmap bitmap) {
        synchronized (cache) {
            for (String existing : cache.keys()) {
                if (keyComparator.compare(key, existing) == 0) {
                    cache.remove(existing);
                }
            }
            cache.put(key, bitmap);
        }
    }

    @Override
    public void remove(String key) {
        cache.remove(key);
    }

    @Override
    public Collection<String> keys() {
        return cache.keys();
    }
}
