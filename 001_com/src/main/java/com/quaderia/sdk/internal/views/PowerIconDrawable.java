/*
 * Draws a stroked 270-degree arc with a small filled triangle at its top end, both inset from the
 * bounds by 18 units scaled with sizeDp. One paint serves both shapes, so its style is set to
 * fill-and-stroke before the triangle and back to stroke before the arc. Alpha and colour filter
 * calls are ignored.
 */
package com.quaderia.sdk.internal.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.quaderia.sdk.internal.utils.UiUtils;

public final class PowerIconDrawable extends Drawable {
    private Paint paint;
    private float sizeDp;

    public PowerIconDrawable(float sizeDp, int paintColor) {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // setup paint
        paint.setAntiAlias(true);

        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeJoin(Paint.Join.ROUND);

        paint.setStrokeCap(Paint.Cap.ROUND);

        paint.setStrokeWidth(UiUtils.scale(2, sizeDp));
        paint.setColor(paintColor);
        this.sizeDp = sizeDp;
    }

    @Override
    public void draw(Canvas canvas) {
        // measure our drawing bounds
        int inset = UiUtils.scale(18, sizeDp);

        Rect bounds = getBounds();
        // The arc's oval is the bounds shrunk by the inset on every side.
        RectF rect  = new RectF(bounds.left +  inset, bounds.top    +  inset, bounds.right  - inset, bounds.bottom - inset);

        Path notchPath = new Path();

        // Both offsets include the bounds' origin, so the notch lines up with the arc.
        int offsetX = bounds.left + bounds.width() / 2;
        // The triangle spans bounds.height() / 8 vertically, so starting it one sixteenth above
        // top plus inset centres it on the arc's top point; with a height of 96 it runs from 6
        // above to 6 below that point.
        int offsetY = bounds.top  + inset - bounds.height() / 16;
        notchPath.moveTo(offsetX, offsetY);
        notchPath.rLineTo(0, bounds.height() / 8);
        // These two moves form a triangle pointing right, one eighth of the width wide, with
        // integer division on every offset.
        notchPath.rLineTo(bounds.width() / 8, -bounds.height() /16);
        notchPath.rLineTo(-bounds.width() / 8, -bounds.height() / 16);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(notchPath, paint);

        Path arcPath = new Path();
        arcPath.moveTo(rect.centerX(), rect.centerY());
        // From -90 a sweep of -270 runs counter-clockwise from twelve o'clock round to three
        // o'clock, leaving the top-right quarter open where the triangle sits.
        arcPath.addArc(rect, -90, -270);

        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(arcPath, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // do nothing
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // do nothing
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
