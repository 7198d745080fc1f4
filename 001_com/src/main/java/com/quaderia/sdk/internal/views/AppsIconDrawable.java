/*
 * Draws a 2×2 grid of rounded tiles centred in the largest square that fits the bounds, so wide or
 * tall bounds leave empty margins on two sides. One fill paint serves every tile, so alpha and
 * colour filter affect the whole icon at once.
 */
package com.quaderia.sdk.internal.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Default icon of a promotion bar when the promotion has none: four white rounded tiles in a
 * square, filling the bounds.
 */
public final class AppsIconDrawable extends Drawable {
    private final Paint paint;
    private final float radius;

    public AppsIconDrawable(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // The corner radius is 2 dp in pixels, e.g. 6 px at density 3.
        radius = 2 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        // For 100×60 bounds: size 60, gap 6, tile 27. Two tiles plus one gap is 27+6+27 = 60, so
        // the grid spans the square exactly.
        float gap = size / 10f;
        float tile = (size - gap) / 2f;
        // With those bounds at the origin, left = 50−30 = 20 and top = 30−30 = 0.
        float left = bounds.exactCenterX() - size / 2f;
        float top = bounds.exactCenterY() - size / 2f;
        for (int row = 0; row < 2; row++) {
            for (int column = 0; column < 2; column++) {
                float x = left + column * (tile + gap);
                float y = top + row * (tile + gap);
                canvas.drawRoundRect(new RectF(x, y, x + tile, y + tile), radius, radius, paint);
            }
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
