package com.quaderia.sdk.dependencies.universalimageloader.cache.disc.impl.ext;

import com.quaderia.sdk.dependencies.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.quaderia.sdk.dependencies.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Disk cache limited by total size and/or file count (a limit of 0 or less means none). The files
 * used least recently are deleted first once a limit is passed. The files already in the directory
 * are counted, oldest first, when the cache is first used.
 */
public class LruDiskCache extends UnlimitedDiskCache {

    /** Used instead of the cache directory when that can't be created. */
    public File reserveCacheDir;

    private final long maxBytes;
    private final int maxFiles;

    /** File to size in bytes, least recently used first. */
    private final LinkedHashMap<File, Long> entries = new LinkedHashMap<File, Long>(16, 0.75f, true);
    private long totalBytes;
    private boolean scanned;

    public LruDiskCache(File cacheDir, FileNameGenerator fileNameGenerator, long maxBytes, int maxFiles) {
        super(cacheDir, null, fileNameGenerator);
        this.maxBytes = maxBytes;
        this.maxFiles = maxFiles;
    }

    @Override
    protected File reserveDir() {
        return reserveCacheDir;
    }

    @Override
    public synchronized File get(String imageUri) {
        scan();
        File file = super.get(imageUri);
        if (file != null) {
            // Moves the entry to the most recently used end
            entries.get(file);
        }
        return file;
    }

    @Override
    public synchronized boolean save(String imageUri, byte[] data) {
        scan();
        if (!super.save(imageUri, data)) {
            return false;
        }
        File file = fileFor(imageUri);
        Long old = entries.remove(file);
        if (old != null) {
            totalBytes -= old;
        }
        entries.put(file, file.length());
        totalBytes += file.length();
        trim(file);
        return true;
    }

    @Override
    public synchronized boolean remove(String imageUri) {
        scan();
        Long old = entries.remove(fileFor(imageUri));
        if (old != null) {
            totalBytes -= old;
        }
        return super.remove(imageUri);
    }

    /** Deletes the least recently used files, never the one just saved, until both limits hold. */
    private void trim(File keep) {
        Iterator<Map.Entry<File, Long>> iterator = entries.entrySet().iterator();
        while (iterator.hasNext() && overLimit()) {
            Map.Entry<File, Long> eldest = iterator.next();
            if (eldest.getKey().equals(keep)) {
                continue;
            }
            eldest.getKey().delete();
            totalBytes -= eldest.getValue();
            iterator.remove();
        }
    }

    private boolean overLimit() {
        return (maxBytes > 0 && totalBytes > maxBytes) || (maxFiles > 0 && entries.size() > maxFiles);
    }

    /** Counts the files left by earlier runs, so that they fall under the limits too. */
    private void scan() {
        if (scanned) {
            return;
        }
        scanned = true;
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                return Long.compare(first.lastModified(), second.lastModified());
            }
        });
        for (File file : files) {
            if (file.isFile()) {
                entries.put(file, file.length());
                totalBytes += file.length();
            }
        }
    }
}
