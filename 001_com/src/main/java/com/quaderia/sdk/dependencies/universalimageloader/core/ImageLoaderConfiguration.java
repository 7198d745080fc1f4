package com.quaderia.sdk.dependencies.universalimageloader.core;

import android.content.Context;
import android.util.DisplayMetrics;
import com.quaderia.sdk.dependencies.universalimageloader.cache.disc.DiskCache;
import com.quaderia.sdk.dependencies.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.quaderia.sdk.dependencies.universalimageloader.cache.memory.MemoryCache;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.QueueProcessingType;
import com.quaderia.sdk.dependencies.universalimageloader.core.decode.ImageDecoder;
import com.quaderia.sdk.dependencies.universalimageloader.core.download.ImageDownloader;

import java.util.concurrent.Executor;

/**
 * Configuration of the image loader. Its builder's fields are filled in by the SDK (see
 * internal.utils.ImageLoaderProvider), which supplies every default before building.
 */
public final class ImageLoaderConfiguration {

    final Context context;
    final boolean writeLogs;
    final ImageDownloader downloader;
    final ImageDecoder decoder;
    final DisplayImageOptions defaultOptions;
    final DiskCache diskCache;
    final MemoryCache memoryCache;
    /** Runs loads that need the network. */
    final Executor networkExecutor;
    /** Runs loads of images already in the disk cache. */
    final Executor cachedExecutor;
    final int maxWidth;
    final int maxHeight;

    public ImageLoaderConfiguration(Builder builder, byte unused) {
        this.context = builder.context;
        this.writeLogs = builder.writeLogs;
        this.downloader = builder.downloader;
        this.decoder = builder.decoder;
        this.defaultOptions = builder.defaultDisplayImageOptions;
        this.diskCache = builder.diskCache;
        this.memoryCache = builder.memoryCache;
        this.networkExecutor = builder.taskExecutor;
        this.cachedExecutor = builder.taskExecutorForCachedImages;
        // A load without a size is limited to the screen
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.maxWidth = metrics.widthPixels;
        this.maxHeight = metrics.heightPixels;
    }

    public static class Builder {

        /** The application context. */
        public Context context;
        /** Write debug logs. */
        public boolean writeLogs;
        public ImageDownloader downloader;
        /** Options of loads that don't carry their own. */
        public DisplayImageOptions defaultDisplayImageOptions;
        public DiskCache diskCache;
        /** Disk cache size limit in bytes. */
        public long diskCacheSize;
        /** Disk cache file count limit. */
        public int diskCacheFileCount;
        public FileNameGenerator diskCacheFileNameGenerator;
        /** Network load executor. */
        public Executor taskExecutor;
        /** Cached load executor. */
        public Executor taskExecutorForCachedImages;
        /** Set when taskExecutor was supplied rather than built. */
        public boolean customExecutor;
        /** Set when taskExecutorForCachedImages was supplied rather than built. */
        public boolean customExecutorForCachedImages;
        /** Threads per executor. */
        public int threadPoolSize = 3;
        public int threadPriority = Thread.NORM_PRIORITY - 2;
        public QueueProcessingType tasksProcessingType = QueueProcessingType.FIFO;
        public MemoryCache memoryCache;
        /** Memory cache size in bytes; 0 for the default. */
        public int memoryCacheSize;
        /** Keep only one size of each image in the memory cache. */
        public boolean denyCacheImageMultipleSizesInMemory;
        public ImageDecoder decoder;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }
}
