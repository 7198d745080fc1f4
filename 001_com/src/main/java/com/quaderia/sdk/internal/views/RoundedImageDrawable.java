/*
 * Draws a bitmap inside a rounded rectangle by filling a RoundRectShape with a paint whose
 * BitmapShader holds the image. onBoundsChange rescales the constructor's bitmap to the new size
 * and installs a fresh shader, and draw resizes the shape to match; until bounds are first set,
 * the paint has no shader. Alpha and colour filter go straight to that paint.
 */
package com.quaderia.sdk.internal.views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.RoundRectShape;

/**
 * A {@link Drawable} that displays a {@link Bitmap} with rounded corners.
 *
 */
public final class RoundedImageDrawable extends Drawable {

    private Bitmap bitmap;
    private final Bitmap source;
    private final RoundRectShape shape;
    private final RectF bounds;
    private final Paint paint;

    public RoundedImageDrawable(Bitmap bitmap, float[] radii) {
        this.bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

        this.bitmap = bitmap;
        this.source = bitmap;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        // RoundRectShape reads the outer corner radii from the given array; the null arguments
        // mean no inner cut-out.
        this.shape = new RoundRectShape(radii, null, null);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // The shape is drawn from the canvas origin, so the bounds' left and top offsets are not
        // applied.
        this.bounds.set(0, 0, bounds.width(), bounds.height());
        // Each bounds change scales the bitmap given to the constructor, not the previous result.
        this.bitmap = Bitmap.createScaledBitmap(source, bounds.width(), bounds.height(), true);

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    @Override
    public void draw(Canvas canvas) {
        shape.resize(bounds.width(), bounds.height());
        shape.draw(canvas, paint);
    }

    @Override
    public int getOpacity() {
        // Rounded corners leave transparent pixels, so the drawable reports itself as translucent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
