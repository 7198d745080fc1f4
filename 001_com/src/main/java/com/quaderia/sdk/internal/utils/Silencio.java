package com.quaderia.sdk.internal.utils;

import android.content.Context;
import android.os.ConditionVariable;

import com.quaderia.sdk.dependencies.Lordeza.Lordeza.Lordeza.Orchideous.Orchideous;
import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Flipendo.Tergeo;
import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Flipendo_2;
import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Levicorpus_2;

import java.io.File;
import java.util.Comparator;

public final class Silencio {

	// Closed while the image loader is being initialised in the background
	private static ConditionVariable lock = new ConditionVariable(true);

	/**
	 * Builds the image loader configuration, filling every builder field left null with a default
	 * before the build call at the end.
	 */
	public static Levicorpus_2 Lordeza(final Context context) {
		com.quaderia.sdk.dependencies.Lordeza.Orchideous.Tergeo_2.Lordeza_2 optionsBuilder = new com.quaderia.sdk.dependencies.Lordeza.Orchideous.Tergeo_2.Lordeza_2();
		optionsBuilder.Incarcerous = true;
		optionsBuilder.Incendio = true;
		com.quaderia.sdk.dependencies.Lordeza.Orchideous.Tergeo_2 displayOptions = optionsBuilder.Lordeza();

		Levicorpus_2.Lordeza_2 builder = new Levicorpus_2.Lordeza_2(context);
		builder.Protego = true;
		builder.Imperio = new Tergeo(context);
		builder.Conjunctivitis = displayOptions;
		if (builder.Mobilicorpus != null) {
			com.quaderia.sdk.dependencies.Lordeza.Tergeo.Flipendo.Tergeo("diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
		}
		// A positive size means the disk cache step below always takes the limited branch instead
		// of the one for no size and no file count.
		builder.Oppugno = 10000000L;

		// Executors
		if (builder.Tergeo == null) {
			builder.Tergeo = com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza_2.Lordeza(builder.Ennervate,
					builder.Incarcerous, builder.Reducio);
		} else {
			builder.Levicorpus = true;
		}
		if (builder.Flipendo == null) {
			builder.Flipendo = com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza_2.Lordeza(builder.Ennervate,
					builder.Incarcerous, builder.Reducio);
		} else {
			builder.Prior_Incantato = true;
		}

		// Disk cache
		if (builder.Mobilicorpus == null) {
			if (builder.Sectumsempra == null) {
				builder.Sectumsempra = new Orchideous();
			}
			Context appContext = builder.Orchideous;
			com.quaderia.sdk.dependencies.Lordeza.Lordeza.Lordeza.Orchideous.Lordeza_2 nameGenerator = builder.Sectumsempra;
			long cacheSize = builder.Oppugno;
			int fileCount = builder.Erecto;
			File reserveDir = com.quaderia.sdk.dependencies.Lordeza.Tergeo.Ennervate.Lordeza(appContext, false);
			File reserveImagesDir = new File(reserveDir, "uil-images");
			// If the subfolder can neither be found nor created, the reserve directory stays the
			// base directory.
			if (reserveImagesDir.exists() || reserveImagesDir.mkdir()) {
				reserveDir = reserveImagesDir;
			}
			com.quaderia.sdk.dependencies.Lordeza.Lordeza.Lordeza.Orchideous_2 diskCache;
			// Taken only when neither a size nor a file count limit is set.
			if (cacheSize <= 0L && fileCount <= 0) {
				File cacheDir = com.quaderia.sdk.dependencies.Lordeza.Tergeo.Ennervate.Lordeza(appContext, true);
				diskCache = new com.quaderia.sdk.dependencies.Lordeza.Lordeza.Lordeza.Lordeza.Orchideous(cacheDir,
						reserveDir, nameGenerator);
			} else {
				File cacheDir = com.quaderia.sdk.dependencies.Lordeza.Tergeo.Ennervate.Lordeza(appContext, true);
				File imagesDir = new File(cacheDir, "uil-images");
				// Falls back to the cache directory itself when the subfolder cannot be made.
				if (!imagesDir.exists() && !imagesDir.mkdir()) {
					imagesDir = cacheDir;
				}
				com.quaderia.sdk.dependencies.Lordeza.Lordeza.Lordeza.Lordeza.Lordeza.Flipendo limitedCache = new com.quaderia.sdk.dependencies.Lordeza.Lordeza.Lordeza.Lordeza.Lordeza.Flipendo(imagesDir,
						nameGenerator, cacheSize, fileCount);
				limitedCache.Tergeo_3 = reserveDir;
				diskCache = limitedCache;
			}
			builder.Mobilicorpus = diskCache;
		}

		// Memory cache, an eighth of the heap unless a size was given
		if (builder.Pack == null) {
			int memoryCacheSize = builder.Silencio_2;
			if (memoryCacheSize == 0) {
				// Example: with a 256 MB max heap the size is 32 MB. One eighth of the heap always
				// fits in an int.
				memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8L);
			}
			builder.Pack = new com.quaderia.sdk.dependencies.Lordeza.Lordeza.Orchideous.Lordeza.Orchideous(memoryCacheSize);
		}
		if (builder.Incendio) {
			// Keys are compared without their trailing "_<size>" suffix
			builder.Pack = new com.quaderia.sdk.dependencies.Lordeza.Lordeza.Orchideous.Lordeza.Lordeza_2(builder.Pack,
					new Comparator() {
				@Override
				public final int compare(Object first, Object second) {
					String firstKey = (String) first;
					String secondKey = (String) second;
					// Every key must contain "_", or lastIndexOf returns -1 and substring throws.
					// Example: "a.png_100x100" and "a.png_50x50" compare equal.
					return firstKey.substring(0, firstKey.lastIndexOf("_")).compareTo(secondKey.substring(0, secondKey.lastIndexOf("_")));
				}
			});
		}
		if (builder.Imperio == null) {
			builder.Imperio = new com.quaderia.sdk.dependencies.Lordeza.Orchideous.Flipendo.Lordeza_2(builder.Orchideous);
		}
		if (builder.Aparecium == null) {
			builder.Aparecium = new com.quaderia.sdk.dependencies.Lordeza.Orchideous.Orchideous.Lordeza_2(builder.Protego);
		}
		if (builder.Conjunctivitis == null) {
			builder.Conjunctivitis = new com.quaderia.sdk.dependencies.Lordeza.Orchideous.Tergeo_2.Lordeza_2()
					.Lordeza();
		}
		return new Levicorpus_2(builder, (byte) 0);
	}

	/**
	 * Does nothing if the shared loader already reports true. The lock is closed before the task
	 * is queued, so Lordeza() callers wait for it.
	 */
	public static void Orchideous(final Context context) {
		if (!com.quaderia.sdk.dependencies.Lordeza.Orchideous.Reducio.Tergeo().Lordeza()) {
			lock.close();
			com.quaderia.sdk.internal.utils.Tergeo.Flipendo.Lordeza().Lordeza(new Runnable() {
				@Override
				public final void run() {
					try {
						((Flipendo_2) com.quaderia.sdk.dependencies.Lordeza.Orchideous.Reducio.Tergeo())
								.Lordeza(Silencio.Lordeza(context));
					} finally {
						// Opened in finally so that a failed build still releases the waiting
						// callers.
						lock.open();
					}
				}
			});
		}
	}

	public static com.quaderia.sdk.dependencies.Lordeza.Orchideous.Reducio Lordeza() {
		// Returns at once when no initialisation is running, since the variable starts open.
		lock.block();
		return com.quaderia.sdk.dependencies.Lordeza.Orchideous.Reducio.Tergeo();
	}
}
