package com.quaderia.sdk.internal.views;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A square icon of a fixed pixel size that shows a placeholder until its image arrives. The
 * placeholder is the given bitmap, or a plain grey square when none is given. Both are drawn
 * centre-cropped into the bounds, whatever the bitmap's density.
 */
public final class PlaceholderIconDrawable extends Drawable {
    private static final int PLACEHOLDER_COLOR = Color.argb(255, 79, 79, 79); // #4f4f4f

    private final Paint paint;
    private final Paint placeholderPaint;
    private final Bitmap placeholder;
    private final int size;
    private Bitmap bitmap;

    public PlaceholderIconDrawable(Resources resources, int size) {
        this(resources, null, size);
    }

    public PlaceholderIconDrawable(Resources resources, Bitmap placeholder, int size) {
        this.placeholder = placeholder;
        this.size = size;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.placeholderPaint = new Paint();
        this.placeholderPaint.setColor(PLACEHOLDER_COLOR);
    }

    /**
     * Sets the loaded image, which replaces the placeholder from the next draw.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        Bitmap shown = bitmap != null ? bitmap : placeholder;
        if (shown == null) {
            canvas.drawRect(bounds, placeholderPaint);
            return;
        }
        canvas.drawBitmap(shown, cropOf(shown, bounds), bounds, paint);
    }

    /**
     * The centred part of the bitmap with the bounds' aspect ratio.
     */
    private static Rect cropOf(Bitmap shown, Rect bounds) {
        int width = shown.getWidth();
        int height = shown.getHeight();
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return new Rect(0, 0, width, height);
        }
        // Compare width/height ratios by cross-multiplying.
        if ((long) width * bounds.height() > (long) height * bounds.width()) {
            int cropWidth = (int) ((long) height * bounds.width() / bounds.height());
            int left = (width - cropWidth) / 2;
            return new Rect(left, 0, left + cropWidth, height);
        }
        int cropHeight = (int) ((long) width * bounds.height() / bounds.width());
        int top = (height - cropHeight) / 2;
        return new Rect(0, top, width, top + cropHeight);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        placeholderPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        placeholderPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
