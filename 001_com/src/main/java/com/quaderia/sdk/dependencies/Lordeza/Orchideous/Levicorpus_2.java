package com.quaderia.sdk.dependencies.Lordeza.Orchideous;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.concurrent.Executor;

/**
 * Configuration of the image loader. Its builder's fields are filled in by the SDK (see
 * internal.utils.Silencio), which supplies every default before building.
 */
public final class Levicorpus_2 {

    final Context context;
    final boolean writeLogs;
    final com.quaderia.sdk.dependencies.Lordeza.Orchideous.Flipendo.Orchideous downloader;
    final com.quaderia.sdk.dependencies.Lordeza.Orchideous.Orchideous.Tergeo decoder;
    final Tergeo_2 defaultOptions;
    final com.quaderia.sdk.dependencies.Lordeza.Lordeza.Lordeza.Orchideous_2 diskCache;
    final com.quaderia.sdk.dependencies.Lordeza.Lordeza.Orchideous.Lordeza_2 memoryCache;
    /** Runs loads that need the network. */
    final Executor networkExecutor;
    /** Runs loads of images already in the disk cache. */
    final Executor cachedExecutor;
    final int maxWidth;
    final int maxHeight;

    public Levicorpus_2(Lordeza_2 builder, byte unused) {
        this.context = builder.Orchideous;
        this.writeLogs = builder.Protego;
        this.downloader = builder.Imperio;
        this.decoder = builder.Aparecium;
        this.defaultOptions = builder.Conjunctivitis;
        this.diskCache = builder.Mobilicorpus;
        this.memoryCache = builder.Pack;
        this.networkExecutor = builder.Tergeo;
        this.cachedExecutor = builder.Flipendo;
        // A load without a size is limited to the screen
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.maxWidth = metrics.widthPixels;
        this.maxHeight = metrics.heightPixels;
    }

    public static class Lordeza_2 {

        /** The application context. */
        public Context Orchideous;
        /** Write debug logs. */
        public boolean Protego;
        public com.quaderia.sdk.dependencies.Lordeza.Orchideous.Flipendo.Orchideous Imperio;
        /** Options of loads that don't carry their own. */
        public Tergeo_2 Conjunctivitis;
        public com.quaderia.sdk.dependencies.Lordeza.Lordeza.Lordeza.Orchideous_2 Mobilicorpus;
        /** Disk cache size limit in bytes. */
        public long Oppugno;
        /** Disk cache file count limit. */
        public int Erecto;
        public com.quaderia.sdk.dependencies.Lordeza.Lordeza.Lordeza.Orchideous.Lordeza_2 Sectumsempra;
        /** Network load executor. */
        public Executor Tergeo;
        /** Cached load executor. */
        public Executor Flipendo;
        /** Set when Tergeo was supplied rather than built. */
        public boolean Levicorpus;
        /** Set when Flipendo was supplied rather than built. */
        public boolean Prior_Incantato;
        /** Threads per executor. */
        public int Ennervate = 3;
        public int Incarcerous = Thread.NORM_PRIORITY - 2;
        public com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Levicorpus Reducio = com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Levicorpus.FIFO;
        public com.quaderia.sdk.dependencies.Lordeza.Lordeza.Orchideous.Lordeza_2 Pack;
        /** Memory cache size in bytes; 0 for the default. */
        public int Silencio_2;
        /** Keep only one size of each image in the memory cache. */
        public boolean Incendio;
        public com.quaderia.sdk.dependencies.Lordeza.Orchideous.Orchideous.Tergeo Aparecium;

        public Lordeza_2(Context context) {
            this.Orchideous = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }
}
