/*
 * Runs each image load through the memory cache, then on one of two executors through the disk
 * cache or the network and a decoder, and delivers the bitmap or failure on the main thread.
 * submit and loadImageSync derive the same target size, request URI and memory key, so they share
 * cache entries. The viewKeys map is shared by submitting and main threads under its own lock and
 * records the latest key for each ImageView. Deliveries check that map so a stale result never
 * overwrites a newer one. init must have been called before loads can succeed.
 */
package com.quaderia.sdk.dependencies.universalimageloader.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.FailReason;

import com.quaderia.sdk.dependencies.universalimageloader.core.assist.ImageAware;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.LoadedFrom;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.NonViewAware;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.ViewScaleType;
import com.quaderia.sdk.dependencies.universalimageloader.utils.L;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The loader's implementation. A load first looks in the memory cache (on the submitting thread),
 * then runs on an executor: the disk cache, else the network (saving to the disk cache), then
 * decoding for the target size. Results are delivered through a Handler on the main looper. A view
 * whose ImageView has since been given another load is left alone when an older load finishes.
 */
public class ImageLoaderEngine extends ImageLoader {

    /**
     * Bound to the main looper, so deliveries posted from any worker thread run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The memory cache key each ImageView is waiting for. */
    private final Map<ImageView, String> viewKeys = new WeakHashMap<ImageView, String>();

    /**
     * Volatile so a configuration set by init under the lock is visible to submit, isInited and
     * loadImageSync, which read it without locking.
     */
    private volatile ImageLoaderConfiguration configuration;

    /**
     * Configures the loader; later calls are ignored with a warning.
     */
    public synchronized void init(ImageLoaderConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("configuration must not be null");
        }
        // Only the first configuration takes effect. A later one is dropped rather than replacing
        // executors and caches that are already in use.
        if (this.configuration != null) {
            L.w("Try to initialize the image loader which had already been initialized before.");
            return;
        }
        this.configuration = configuration;
    }

    @Override
    public boolean isInited() {
        return configuration != null;
    }

    @Override
    public void submit(List tasks) {
        // Each element is cast; a non-ImageAware element throws ClassCastException after the
        // earlier elements have already been submitted.
        for (Object task : tasks) {
            submit((ImageAware) task);
        }
    }

    @Override
    public void submit(final ImageAware task) {
        // Read once so the null check and every later use see the same value.
        final ImageLoaderConfiguration config = configuration;
        final String sourceUrl = task.source().url;
        if (config == null) {
            L.w("Image loader is not initialised; can't load %s", sourceUrl);
            // memoryKey is null here, so deliverFailure skips the view check and always reaches
            // the listener.
            deliverFailure(task, sourceUrl, null, new FailReason(
                    FailReason.Type.UNKNOWN,
                    new IllegalStateException("image loader not initialised")));
            return;
        }
        final DisplayImageOptions options = task.options != null ? task.options : config.defaultOptions;
        // Zero means unknown: an ImageView that is not yet laid out and has no layout width falls
        // back to the screen width, for example 1080.
        final int width = targetSize(task.width(), config.maxWidth);
        final int height = targetSize(task.height(), config.maxHeight);
        final String uri = config.downloader.uri(task.source(), width, height, task.scaleType());
        // For example, uri "u" at 300x200 gives "u_300x200", so the same image at two sizes
        // occupies two cache entries.
        final String memoryKey = uri + "_" + width + "x" + height;

        ImageView view = task.view();
        if (view != null) {
            synchronized (viewKeys) {
                // Registered before the memory-cache check so that even an immediate hit can be
                // claimed in deliverSuccess. This also makes any older pending load for the view
                // stale.
                viewKeys.put(view, memoryKey);
            }
        }

        Bitmap cached = options.cacheInMemory ? config.memoryCache.get(memoryKey) : null;
        if (cached != null) {
            if (config.writeLogs) {
                L.d("Load image from memory cache [%s]", memoryKey);
            }
            deliverSuccess(task, options, uri, memoryKey, cached, LoadedFrom.MEMORY_CACHE);
            return;
        }

        // This check only chooses the executor, keeping cached loads from waiting behind network
        // loads. load() looks in the disk cache again, so a file removed in between is fetched
        // from the network on the cached executor.
        boolean onDisk = options.cacheOnDisk && config.diskCache.get(uri) != null;
        (onDisk ? config.cachedExecutor : config.networkExecutor).execute(new Runnable() {
            @Override
            public void run() {
                // A one-element array lets load() report where the bitmap came from alongside
                // returning it.
                LoadedFrom[] loadedFrom =
                        new LoadedFrom[1];
                try {
                    Bitmap bitmap = load(config, options, uri, width, height, task.scaleType(), loadedFrom);
                    // Stored before delivery, so a load submitted after this point hits the memory
                    // cache.
                    if (options.cacheInMemory) {
                        config.memoryCache.put(memoryKey, bitmap);
                    }
                    deliverSuccess(task, options, uri, memoryKey, bitmap, loadedFrom[0]);
                } catch (LoadFailure failure) {
                    // The memory key is passed so a failure is also suppressed when the view has
                    // since been given another load.
                    deliverFailure(task, uri, memoryKey, failure.reason);
                }
            }
        });
    }

    @Override
    public Bitmap loadImageSync(NonViewAware task) {
        // Unlike submit, this registers no view, uses no executor and posts nothing to the main
        // thread. A failure is logged and returned as null.
        ImageLoaderConfiguration config = configuration;
        if (config == null) {
            L.w("Image loader is not initialised; can't load %s", task.source().url);
            return null;
        }
        DisplayImageOptions options = task.options != null ? task.options : config.defaultOptions;
        int width = targetSize(task.width(), config.maxWidth);
        int height = targetSize(task.height(), config.maxHeight);
        String uri = config.downloader.uri(task.source(), width, height, task.scaleType());
        String memoryKey = uri + "_" + width + "x" + height;
        Bitmap bitmap = options.cacheInMemory ? config.memoryCache.get(memoryKey) : null;
        if (bitmap != null) {
            return bitmap;
        }
        try {
            bitmap = load(config, options, uri, width, height, task.scaleType(),
                    new LoadedFrom[1]);
        } catch (LoadFailure failure) {
            L.w("Can't load image %s: %s", uri, failure.reason);
            return null;
        }
        if (options.cacheInMemory) {
            config.memoryCache.put(memoryKey, bitmap);
        }
        return bitmap;
    }

    /** A requested size, or the screen's when none was given. */
    private static int targetSize(int requested, int screen) {
        // For example, targetSize(0, 1920) is 1920 and targetSize(300, 1920) is 300; negative
        // requests also fall back to the screen size.
        return requested > 0 ? requested : screen;
    }

    /**
     * Reads the image from the disk cache or the network and decodes it. Runs on a worker thread.
     */
    private Bitmap load(ImageLoaderConfiguration config, DisplayImageOptions options, String uri, int width, int height,
            ViewScaleType scaleType,
            LoadedFrom[] loadedFrom) throws LoadFailure {
        try {
            byte[] data = null;
            // When cacheOnDisk is false, the disk cache is neither read here nor written below.
            File file = options.cacheOnDisk ? config.diskCache.get(uri) : null;
            if (file != null) {
                try {
                    // readAll closes the file stream even when reading fails.
                    data = readAll(new FileInputStream(file));
                    loadedFrom[0] = LoadedFrom.DISK_CACHE;
                    if (config.writeLogs) {
                        L.d("Load image from disk cache [%s]", uri);
                    }
                } catch (IOException e) {
                    // An unreadable cache file is fetched again
                    config.diskCache.remove(uri);
                }
            }
            // Still null when caching is off, no file exists, or the cached file could not be
            // read.
            if (data == null) {
                if (config.writeLogs) {
                    L.d("Load image from network [%s]", uri);
                }
                // If opening or reading throws IOException, the outer catch turns it into IO_ERROR
                // and nothing is saved.
                data = readAll(config.downloader.open(uri));
                loadedFrom[0] = LoadedFrom.NETWORK;
                if (options.cacheOnDisk) {
                    // Saved before decoding, so bytes that fail to decode stay on disk until a
                    // later disk load fails to decode them and removes them below.
                    config.diskCache.save(uri, data);
                }
            }
            Bitmap bitmap = config.decoder.decode(data, width, height, scaleType, options.decodingOptions);
            if (bitmap == null) {
                // Only a file read from disk is removed, so the next load downloads it again.
                if (loadedFrom[0] == LoadedFrom.DISK_CACHE) {
                    config.diskCache.remove(uri);
                }
                // LoadFailure is a checked Exception, so none of the catches below intercepts it
                // and it reaches the caller unchanged.
                throw new LoadFailure(FailReason.Type.DECODING_ERROR, null);
            }
            return bitmap;
        } catch (IOException e) {
            L.e(e, "Can't load image %s", uri);
            throw new LoadFailure(FailReason.Type.IO_ERROR, e);
        } catch (OutOfMemoryError e) {
            L.e(e, "Out of memory loading image %s", uri);
            throw new LoadFailure(FailReason.Type.OUT_OF_MEMORY, e);
        } catch (RuntimeException e) {
            L.e(e, "Can't load image %s", uri);
            throw new LoadFailure(FailReason.Type.UNKNOWN, e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 16 KiB chunks; the whole image is held in memory before decoding.
            byte[] buffer = new byte[16 * 1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            // Closing in finally releases both disk files and network streams on error too.
            in.close();
        }
    }

    /**
     * Shows the bitmap in the task's view (if it still waits for this key) and tells the listener,
     * on the UI thread.
     */
    private void deliverSuccess(final ImageAware task, final DisplayImageOptions options, final String uri, final String memoryKey, final Bitmap bitmap,
            final LoadedFrom loadedFrom) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ImageView view = task.view();
                if (view != null) {
                    // False means the view has since been given another load, or this key was
                    // already claimed. The bitmap is then not shown and the listener is not
                    // called.
                    if (!claimView(view, memoryKey)) {
                        return;
                    }
                    if (options.displayer != null) {
                        options.displayer.display(bitmap, view, loadedFrom);
                    } else {
                        view.setImageBitmap(bitmap);
                    }
                }
                // The view passed on may be null, for a non-view load or once its weak reference
                // has been cleared.
                if (task.listener != null) {
                    task.listener.onLoadingComplete(uri, view, bitmap, loadedFrom);
                }
            }
        });
    }

    private void deliverFailure(final ImageAware task, final String uri, final String memoryKey,
            final FailReason reason) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ImageView view = task.view();
                // memoryKey is null only for the uninitialised case, where no key was registered,
                // so the check is skipped.
                if (view != null && memoryKey != null && !claimView(view, memoryKey)) {
                    return;
                }
                if (task.listener != null) {
                    task.listener.onLoadingFailed(uri, view, reason);
                }
            }
        });
    }

    /** Whether the view still waits for the key; if so it stops waiting. */
    private boolean claimView(ImageView view, String memoryKey) {
        synchronized (viewKeys) {
            // For example, a view registered for "a_100x100" and then resubmitted for "b_100x100"
            // maps to "b…", so when load a finishes this returns false.
            if (!memoryKey.equals(viewKeys.get(view))) {
                return false;
            }
            // Removed so the map stops holding keys for views already served; the weak keys also
            // let collected views drop out.
            viewKeys.remove(view);
            return true;
        }
    }

    private void runOnMainThread(Runnable runnable) {
        // Runs inline on the main thread, for example for a memory-cache hit submitted from the
        // UI, so the image is set before submit returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /** A failed load and its reason. */
    private static final class LoadFailure extends Exception {

        final FailReason reason;

        LoadFailure(FailReason.Type type, Throwable cause) {
            // The cause may be null, as for a decoding error, and FailReason then reports only the
            // type.
            super(cause);
            this.reason = new FailReason(type, cause);
        }
    }
}
