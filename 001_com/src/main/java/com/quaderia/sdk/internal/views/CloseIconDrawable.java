package com.quaderia.sdk.internal.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A white close cross drawn in code, centred in the bounds; used as a button background on dark
 * dialogs.
 */
public final class CloseIconDrawable extends Drawable {
    private final Paint paint;

    public CloseIconDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * density);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The cross spans half of the smaller side, so it keeps its shape in any bounds.
        float half = Math.min(bounds.width(), bounds.height()) / 4f;
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        canvas.drawLine(cx - half, cy - half, cx + half, cy + half, paint);
        canvas.drawLine(cx - half, cy + half, cx + half, cy - half, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
