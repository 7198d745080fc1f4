package com.quaderia.sdk.dependencies.universalimageloader.cache.disc.impl;

import com.quaderia.sdk.dependencies.universalimageloader.cache.disc.DiskCache;
import com.quaderia.sdk.dependencies.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.quaderia.sdk.dependencies.universalimageloader.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Disk cache without limits: one file per URI in the cache directory. When the cache directory
 * can't be used (missing and not creatable), the reserve directory is used instead.
 */
public class UnlimitedDiskCache implements DiskCache {

    private static final String TEMP_SUFFIX = ".tmp";

    protected final File cacheDir;
    private final File reserveDir;
    protected final FileNameGenerator fileNameGenerator;

    public UnlimitedDiskCache(File cacheDir, File reserveDir, FileNameGenerator fileNameGenerator) {
        if (cacheDir == null) {
            throw new IllegalArgumentException("cacheDir must not be null");
        }
        if (fileNameGenerator == null) {
            throw new IllegalArgumentException("fileNameGenerator must not be null");
        }
        this.cacheDir = cacheDir;
        this.reserveDir = reserveDir;
        this.fileNameGenerator = fileNameGenerator;
    }

    /**
     * The reserve directory; subclasses may take it from elsewhere.
     */
    protected File reserveDir() {
        return reserveDir;
    }

    @Override
    public File get(String imageUri) {
        File file = fileFor(imageUri);
        return file.exists() ? file : null;
    }

    @Override
    public boolean save(String imageUri, byte[] data) {
        File file = fileFor(imageUri);
        File temp = new File(file.getPath() + TEMP_SUFFIX);
        boolean written = false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(temp);
            out.write(data);
            written = true;
        } catch (IOException e) {
            L.e(e, "Can't write %s to the disk cache", imageUri);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    written = false;
                }
            }
        }
        // The file only appears under its real name once it is complete
        if (written) {
            file.delete();
            written = temp.renameTo(file);
        }
        if (!written) {
            temp.delete();
        }
        return written;
    }

    @Override
    public boolean remove(String imageUri) {
        return fileFor(imageUri).delete();
    }

    /**
     * The file that holds (or would hold) the image of the URI.
     */
    protected File fileFor(String imageUri) {
        String name = fileNameGenerator.generate(imageUri);
        File dir = cacheDir;
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            File reserve = reserveDir();
            if (reserve != null && (reserve.exists() || reserve.mkdirs())) {
                dir = reserve;
            }
        }
        return new File(dir, name);
    }
}
