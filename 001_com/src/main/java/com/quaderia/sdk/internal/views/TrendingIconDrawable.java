/*
 * Draws a stroked zigzag line and a filled triangular head, placed by fractions of the bounds'
 * width and height. Wide or tall bounds therefore stretch the shape instead of keeping it square.
 * One paint serves both parts, so draw sets its style before each part.
 */
package com.quaderia.sdk.internal.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Trending icon of a recommended-app badge: a white line rising left to right with an arrow head,
 * scaled to the bounds.
 */
public final class TrendingIconDrawable extends Drawable {
    private final Paint paint;

    public TrendingIconDrawable() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float w = bounds.width();
        float h = bounds.height();
        float x = bounds.left;
        float y = bounds.top;

        paint.setStyle(Paint.Style.STROKE);
        // The stroke is a tenth of the smaller side but never under 1 px, e.g. 3 px for 40×30
        // bounds.
        paint.setStrokeWidth(Math.max(1f, Math.min(w, h) / 10f));
        Path line = new Path();
        // Y grows downward, so falling fractions from 0.8 to 0.3 make the line rise, with a dip
        // after the 0.4 point.
        line.moveTo(x + w * 0.1f, y + h * 0.8f);
        line.lineTo(x + w * 0.4f, y + h * 0.5f);
        line.lineTo(x + w * 0.55f, y + h * 0.65f);
        line.lineTo(x + w * 0.8f, y + h * 0.3f);
        canvas.drawPath(line, paint);

        paint.setStyle(Paint.Style.FILL);
        Path head = new Path();
        // The right angle sits at (0.9, 0.15). The line's end (0.8, 0.3) lies inside this
        // triangle, so the head covers the stroke's end and the two join.
        head.moveTo(x + w * 0.9f, y + h * 0.15f);
        head.lineTo(x + w * 0.9f, y + h * 0.45f);
        head.lineTo(x + w * 0.6f, y + h * 0.15f);
        head.close();
        canvas.drawPath(head, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha lands on the single paint, so the line and the head fade together.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
