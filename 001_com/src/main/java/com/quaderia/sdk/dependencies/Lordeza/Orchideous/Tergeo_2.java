package com.quaderia.sdk.dependencies.Lordeza.Orchideous;

import android.graphics.BitmapFactory;

/**
 * Display options of a load: whether the result is kept in the memory and disk caches, the
 * decoding options, and how it is put into an ImageView.
 */
public final class Tergeo_2 {

    final boolean cacheInMemory;
    final boolean cacheOnDisk;
    /** May be null. */
    final BitmapFactory.Options decodingOptions;
    /** May be null: the bitmap is then just set on the view. */
    final com.quaderia.sdk.dependencies.Lordeza.Orchideous.Tergeo.Lordeza_2 displayer;

    private Tergeo_2(Lordeza_2 builder) {
        this.cacheInMemory = builder.Incarcerous;
        this.cacheOnDisk = builder.Incendio;
        this.decodingOptions = builder.Silencio;
        this.displayer = builder.Imperio;
    }

    public static final class Lordeza_2 {

        /** Keep the decoded bitmap in the memory cache. */
        public boolean Incarcerous;
        /** Keep the downloaded file in the disk cache. */
        public boolean Incendio;
        /** Options handed to BitmapFactory, e.g. for density scaling. */
        public BitmapFactory.Options Silencio;
        /** Shows the bitmap in the ImageView of a view load. */
        public com.quaderia.sdk.dependencies.Lordeza.Orchideous.Tergeo.Lordeza_2 Imperio;

        public Tergeo_2 Lordeza() {
            return new Tergeo_2(this);
        }
    }
}
