package com.quaderia.sdk.dependencies.universalimageloader.core.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quaderia.sdk.dependencies.universalimageloader.core.assist.ViewScaleType;
import com.quaderia.sdk.dependencies.universalimageloader.utils.L;

/**
 * Decodes with BitmapFactory, only ever scaling down: first by a power-of-two sample size (cheap,
 * done while decoding), then exactly to the size the fit asks for. Density scaling asked for in
 * the caller's options (inScaled with inDensity and inTargetDensity) is applied before the fit.
 * Example: a 1000x500 image for 200x200 decodes at 500x250 (sample 2), then becomes 200x100 when
 * fitted inside or 400x200 when cropped.
 */
public class BaseImageDecoder implements ImageDecoder {

    private final boolean loggingEnabled;

    public BaseImageDecoder(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    @Override
    public Bitmap decode(byte[] data, int width, int height, ViewScaleType scaleType, BitmapFactory.Options options) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }

        BitmapFactory.Options decoding = copy(options);
        float density = 1.0f;
        if (decoding.inScaled && decoding.inDensity > 0 && decoding.inTargetDensity > 0) {
            density = (float) decoding.inTargetDensity / decoding.inDensity;
        }
        float sourceWidth = bounds.outWidth * density;
        float sourceHeight = bounds.outHeight * density;
        float factor = scaleFactor(sourceWidth, sourceHeight, width, height, scaleType);

        int sampleSize = 1;
        while (factor * sampleSize * 2 <= 1.0f) {
            sampleSize *= 2;
        }
        decoding.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decoding);
        if (bitmap == null) {
            return null;
        }

        int targetWidth = Math.max(1, Math.round(sourceWidth * factor));
        int targetHeight = Math.max(1, Math.round(sourceHeight * factor));
        if (factor < 1.0f && (bitmap.getWidth() > targetWidth || bitmap.getHeight() > targetHeight)) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        if (loggingEnabled) {
            L.d("Decoded %dx%d image to %dx%d (sample %d)",
                    bounds.outWidth, bounds.outHeight, bitmap.getWidth(), bitmap.getHeight(), sampleSize);
        }
        return bitmap;
    }

    /** The factor (at most 1) that makes the image fit inside, or cover, the target. */
    private static float scaleFactor(float sourceWidth, float sourceHeight, int width, int height, ViewScaleType scaleType) {
        float widthFactor = width > 0 ? width / sourceWidth : Float.NaN;
        float heightFactor = height > 0 ? height / sourceHeight : Float.NaN;
        float factor;
        if (Float.isNaN(widthFactor)) {
            factor = Float.isNaN(heightFactor) ? 1.0f : heightFactor;
        } else if (Float.isNaN(heightFactor)) {
            factor = widthFactor;
        } else if (scaleType == ViewScaleType.CROP) {
            factor = Math.max(widthFactor, heightFactor);
        } else {
            factor = Math.min(widthFactor, heightFactor);
        }
        return Math.min(factor, 1.0f);
    }

    private static BitmapFactory.Options copy(BitmapFactory.Options options) {
        BitmapFactory.Options copy = new BitmapFactory.Options();
        if (options != null) {
            copy.inScaled = options.inScaled;
            copy.inDensity = options.inDensity;
            copy.inTargetDensity = options.inTargetDensity;
            copy.inScreenDensity = options.inScreenDensity;
            copy.inPreferredConfig = options.inPreferredConfig;
            copy.inPremultiplied = options.inPremultiplied;
            copy.inMutable = options.inMutable;
        }
        return copy;
    }
}
