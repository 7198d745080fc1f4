package com.quaderia.sdk.internal.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Chevron of a promotion bar, drawn in the middle of its bounds: pointing up when pointingUp is set,
 * down otherwise, optionally inside a circle outline.
 */
public final class ChevronDrawable extends Drawable {
    /** Points the chevron up. */
    public boolean pointingUp;
    /** Stroke colour. */
    public int color;

    private final boolean outline;
    private final Paint paint;

    public ChevronDrawable(Context context, boolean outline, int color) {
        this.outline = outline;
        this.color = color;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        // The chevron is a quarter of the smaller side wide and half as tall.
        float half = Math.min(bounds.width(), bounds.height()) / 8f;
        float rise = pointingUp ? -half / 2 : half / 2;

        paint.setColor(color);
        Path chevron = new Path();
        chevron.moveTo(cx - half, cy - rise);
        chevron.lineTo(cx, cy + rise);
        chevron.lineTo(cx + half, cy - rise);
        canvas.drawPath(chevron, paint);

        if (outline) {
            canvas.drawCircle(cx, cy, half * 2.5f, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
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
