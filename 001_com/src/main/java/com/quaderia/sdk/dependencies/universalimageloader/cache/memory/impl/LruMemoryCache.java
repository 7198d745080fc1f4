/*
 * Keeps bitmaps under a byte budget in an access-ordered LinkedHashMap, so iteration starts at the
 * least recently used entry. totalBytes tracks the summed size of the mapped bitmaps, and all
 * public methods synchronize on the instance.
 */
package com.quaderia.sdk.dependencies.universalimageloader.cache.memory.impl;

import android.graphics.Bitmap;

import com.quaderia.sdk.dependencies.universalimageloader.cache.memory.MemoryCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Memory cache holding bitmaps up to a total size in bytes; the least recently used bitmaps are
 * dropped first when it is full. A bitmap larger than the whole cache is not kept.
 */
public class LruMemoryCache implements MemoryCache {

    private final int maxBytes;
    private final LinkedHashMap<String, Bitmap> map = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
    private int totalBytes;

    public LruMemoryCache(int maxBytes) {
        if (maxBytes <= 0) {
            throw new IllegalArgumentException("maxBytes must be positive");
        }
        this.maxBytes = maxBytes;
    }

    @Override
    public synchronized Bitmap get(String key) {
        return map.get(key);
    }

    @Override
    public synchronized void put(String key, Bitmap bitmap) {
        // Removing the old entry first keeps its size from being counted twice. An oversized
        // bitmap then returns below with the key left absent.
        Bitmap old = map.remove(key);
        if (old != null) {
            totalBytes -= sizeOf(old);
        }
        int size = sizeOf(bitmap);
        if (size > maxBytes) {
            return;
        }
        map.put(key, bitmap);
        totalBytes += size;
        Iterator<Map.Entry<String, Bitmap>> iterator = map.entrySet().iterator();
        // The new entry sits last, and its size is at most maxBytes, so it is never evicted. For
        // example, with maxBytes 100 and totalBytes 80, adding 30 gives 110, and the eldest
        // entries go until the total is 100 or less.
        while (totalBytes > maxBytes && iterator.hasNext()) {
            Map.Entry<String, Bitmap> eldest = iterator.next();
            totalBytes -= sizeOf(eldest.getValue());
            iterator.remove();
        }
    }

    @Override
    public synchronized void remove(String key) {
        Bitmap old = map.remove(key);
        if (old != null) {
            totalBytes -= sizeOf(old);
        }
    }

    @Override
    public synchronized Collection<String> keys() {
        return new ArrayList<String>(map.keySet());
    }

    private static int sizeOf(Bitmap bitmap) {
        // Row bytes times height, e.g. 400 × 100 = 40000 bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
