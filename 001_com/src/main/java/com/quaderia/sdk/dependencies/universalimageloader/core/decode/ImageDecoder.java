package com.quaderia.sdk.dependencies.universalimageloader.core.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quaderia.sdk.dependencies.universalimageloader.core.assist.ViewScaleType;

/**
 * Decodes downloaded image bytes into a bitmap for a target size.
 */
public interface ImageDecoder {

    /**
     * Returns the bitmap, or null when the bytes are not a decodable image. A width or height of 0
     * leaves that side unlimited. The options (may be null) are the caller's decoding options; they
     * are copied, not changed.
     */
    Bitmap decode(byte[] data, int width, int height, ViewScaleType scaleType, BitmapFactory.Options options);
}
