/*
 * Builds the configuration for the bundled image loader and initialises the shared ImageLoader
 * with it on a background thread. createConfiguration turns on memory and disk caching, sets the
 * SDK's image server downloader and a 10,000,000 byte disk cache size, then fills each builder
 * field still unset with a default. init and getImageLoader share a ConditionVariable: init closes
 * it, the background task opens it when done, and getImageLoader blocks on it.
 */
package com.quaderia.sdk.internal.utils;

import android.content.Context;
import android.os.ConditionVariable;
import com.quaderia.sdk.dependencies.universalimageloader.cache.disc.DiskCache;
import com.quaderia.sdk.dependencies.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.quaderia.sdk.dependencies.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.quaderia.sdk.dependencies.universalimageloader.cache.disc.naming.FileNameGenerator;

import com.quaderia.sdk.dependencies.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.quaderia.sdk.dependencies.universalimageloader.cache.memory.impl.FuzzyKeyMemoryCache;
import com.quaderia.sdk.dependencies.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.quaderia.sdk.dependencies.universalimageloader.core.DefaultConfigurationFactory;
import com.quaderia.sdk.dependencies.universalimageloader.core.DisplayImageOptions;
import com.quaderia.sdk.dependencies.universalimageloader.core.ImageLoader;
import com.quaderia.sdk.dependencies.universalimageloader.core.ImageLoaderConfiguration;
import com.quaderia.sdk.dependencies.universalimageloader.core.ImageLoaderEngine;
import com.quaderia.sdk.dependencies.universalimageloader.core.decode.BaseImageDecoder;
import com.quaderia.sdk.dependencies.universalimageloader.core.download.BaseImageDownloader;
import com.quaderia.sdk.dependencies.universalimageloader.core.download.ImageServerDownloader;
import com.quaderia.sdk.dependencies.universalimageloader.utils.L;
import com.quaderia.sdk.dependencies.universalimageloader.utils.StorageUtils;
import com.quaderia.sdk.internal.utils.tasks.TaskExecutor;

import java.io.File;
import java.util.Comparator;

public final class ImageLoaderProvider {

	// Closed while the image loader is being initialised in the background
	private static ConditionVariable lock = new ConditionVariable(true);

	public static ImageLoaderConfiguration createConfiguration(final Context context) {
		DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
		optionsBuilder.cacheInMemory = true;
		optionsBuilder.cacheOnDisk = true;
		DisplayImageOptions displayOptions = optionsBuilder.build();

		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
		builder.writeLogs = true;
		builder.downloader = new ImageServerDownloader(context);
		builder.defaultDisplayImageOptions = displayOptions;
		// The size set below only feeds the disk cache built further down when no cache object is
		// set, so an existing one would make the settings overlap.
		if (builder.diskCache != null) {
			L.w("diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
		}
		// Because this is above zero, the branch below builds a size-limited LruDiskCache rather
		// than an unlimited one.
		builder.diskCacheSize = 10000000L;

		// Executors
		if (builder.taskExecutor == null) {
			// No executor was given, so one is built from the builder's pool size, priority and
			// processing type; a given one is flagged as custom.
			builder.taskExecutor = DefaultConfigurationFactory.createExecutor(builder.threadPoolSize,
					builder.threadPriority, builder.tasksProcessingType);
		} else {
			builder.customExecutor = true;
		}
		// Images already in a cache get their own executor, built the same way.
		if (builder.taskExecutorForCachedImages == null) {
			builder.taskExecutorForCachedImages = DefaultConfigurationFactory.createExecutor(builder.threadPoolSize,
					builder.threadPriority, builder.tasksProcessingType);
		} else {
			builder.customExecutorForCachedImages = true;
		}

		// Disk cache
		if (builder.diskCache == null) {
			if (builder.diskCacheFileNameGenerator == null) {
				builder.diskCacheFileNameGenerator = new HashCodeFileNameGenerator();
			}
			Context appContext = builder.context;
			FileNameGenerator nameGenerator = builder.diskCacheFileNameGenerator;
			long cacheSize = builder.diskCacheSize;
			int fileCount = builder.diskCacheFileCount;
			// The reserve directory is a uil-images folder inside the directory from
			// getCacheDirectory(context, false), or that directory itself when the folder can
			// neither be found nor created.
			File reserveDir = StorageUtils.getCacheDirectory(appContext, false);
			File reserveImagesDir = new File(reserveDir, "uil-images");
			if (reserveImagesDir.exists() || reserveImagesDir.mkdir()) {
				reserveDir = reserveImagesDir;
			}
			DiskCache diskCache;
			// Unlimited only when neither a size nor a file count limit is set; with the
			// 10,000,000 byte size set above, the limited branch runs.
			if (cacheSize <= 0L && fileCount <= 0) {
				File cacheDir = StorageUtils.getCacheDirectory(appContext, true);
				diskCache = new UnlimitedDiskCache(cacheDir,
						reserveDir, nameGenerator);
			} else {
				File cacheDir = StorageUtils.getCacheDirectory(appContext, true);
				File imagesDir = new File(cacheDir, "uil-images");
				// If the images folder cannot be made, the LRU cache writes straight into the
				// cache directory.
				if (!imagesDir.exists() && !imagesDir.mkdir()) {
					imagesDir = cacheDir;
				}
				LruDiskCache limitedCache = new LruDiskCache(imagesDir,
						nameGenerator, cacheSize, fileCount);
				limitedCache.reserveCacheDir = reserveDir;
				diskCache = limitedCache;
			}
			builder.diskCache = diskCache;
		}

		// Memory cache, an eighth of the heap unless a size was given
		if (builder.memoryCache == null) {
			int memoryCacheSize = builder.memoryCacheSize;
			if (memoryCacheSize == 0) {
				// For example, a 268,435,456 byte heap limit gives a 33,554,432 byte cache.
				memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8L);
			}
			builder.memoryCache = new LruMemoryCache(memoryCacheSize);
		}
		if (builder.denyCacheImageMultipleSizesInMemory) {
			// Keys are compared without their trailing "_<size>" suffix
			builder.memoryCache = new FuzzyKeyMemoryCache(builder.memoryCache,
					new Comparator() {
				@Override
				public final int compare(Object first, Object second) {
					String firstKey = (String) first;
					String secondKey = (String) second;
					// Cuts each key at its last underscore, so "a.png_100x100" and "a.png_50x50"
					// compare as equal.
					return firstKey.substring(0, firstKey.lastIndexOf("_")).compareTo(secondKey.substring(0, secondKey.lastIndexOf("_")));
				}
			});
		}
		// Defaults for parts still unset; the downloader and display options were set at the top,
		// so these two checks find them filled.
		if (builder.downloader == null) {
			builder.downloader = new BaseImageDownloader(builder.context);
		}
		if (builder.decoder == null) {
			builder.decoder = new BaseImageDecoder(builder.writeLogs);
		}
		if (builder.defaultDisplayImageOptions == null) {
			builder.defaultDisplayImageOptions = new DisplayImageOptions.Builder()
					.build();
		}
		return new ImageLoaderConfiguration(builder, (byte) 0);
	}

	/**
	 * Does nothing if the shared loader already reports true. The lock is closed before the task
	 * is queued, so getImageLoader() callers wait for it.
	 */
	public static void init(final Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			lock.close();
			TaskExecutor.getInstance().runInBackground(new Runnable() {
				@Override
				public final void run() {
					try {
						((ImageLoaderEngine) ImageLoader.getInstance())
								.init(ImageLoaderProvider.createConfiguration(context));
					} finally {
						// Opened in finally so waiting getImageLoader calls are released even when
						// initialisation throws; otherwise they would block forever.
						lock.open();
					}
				}
			});
		}
	}

	public static ImageLoader getImageLoader() {
		// Returns at once when open; the lock starts open, so a call made before init does not
		// wait.
		lock.block();
		return ImageLoader.getInstance();
	}
}
