package com.quaderia.sdk.dependencies.universalimageloader.core;

import android.graphics.BitmapFactory;
import com.quaderia.sdk.dependencies.universalimageloader.core.display.BitmapDisplayer;

/**
 * Display options of a load: whether the result is kept in the memory and disk caches, the
 * decoding options, and how it is put into an ImageView.
 */
public final class DisplayImageOptions {

    final boolean cacheInMemory;
    final boolean cacheOnDisk;
    /** May be null. */
    final BitmapFactory.Options decodingOptions;
    /** May be null: the bitmap is then just set on the view. */
    final BitmapDisplayer displayer;

    private DisplayImageOptions(Builder builder) {
        this.cacheInMemory = builder.cacheInMemory;
        this.cacheOnDisk = builder.cacheOnDisk;
        this.decodingOptions = builder.decodingOptions;
        this.displayer = builder.displayer;
    }

    public static final class Builder {

        /** Keep the decoded bitmap in the memory cache. */
        public boolean cacheInMemory;
        /** Keep the downloaded file in the disk cache. */
        public boolean cacheOnDisk;
        /** Options handed to BitmapFactory, e.g. for density scaling. */
        public BitmapFactory.Options decodingOptions;
        /** Shows the bitmap in the ImageView of a view load. */
        public BitmapDisplayer displayer;

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
