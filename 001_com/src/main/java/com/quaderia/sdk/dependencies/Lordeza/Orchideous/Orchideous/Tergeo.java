package com.quaderia.sdk.dependencies.Lordeza.Orchideous.Orchideous;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Oppugno;

/**
 * Decodes downloaded image bytes into a bitmap for a target size.
 */
public interface Tergeo {

    /**
     * Returns the bitmap, or null when the bytes are not a decodable image. A width or height of 0
     * leaves that side unlimited. The options (may be null) are the caller's decoding options; they
     * are copied, not changed.
     */
    Bitmap decode(byte[] data, int width, int height, Oppugno scaleType, BitmapFactory.Options options);
}
