/*
 * Draws a circular countdown: a disc filled with the progress colour, a white ring whose arc
 * shrinks as remaining falls, and a centred bold seconds label. Nothing in this class changes
 * remaining after the constructor sets it equal to duration, so code elsewhere must update the
 * public fields and invalidate the drawable for the display to move. Alpha and colour filter calls
 * are ignored.
 */
package com.quaderia.sdk.internal.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.quaderia.sdk.internal.utils.UiUtils;

/**
 * A {@link Drawable} that displays a countdown ring.
 *
 */
public final class CountdownDrawable extends Drawable {
    private Paint ringPaint;
    private Paint textPaint;
    private Paint fillPaint;
    public  long  duration;
    public  long  remaining;

    public CountdownDrawable(long duration, float density, int progressColor) {
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // setup our ring paint
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(UiUtils.scale(3, density));
        ringPaint.setColor(0xFFFFFFFF);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(progressColor);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setTextSize(12 * density);

        this.duration  = duration;
        this.remaining = duration;
    }

    @Override
    public void draw(Canvas canvas) {
        // The sweep is computed in long arithmetic and needs a non-zero duration; for example
        // duration 5000 and remaining 2500 give 2500 * 360 / 5000 = 180 degrees.
        int filledArc    = (int)(remaining * 360L / this.duration);
        Rect bounds      = getBounds();
        int width        = bounds.width();
        int height       = bounds.height();
        // Diameter is half the mean of width and height: for 100 by 60 bounds the mean is 80, the
        // side 40 and the radius 20.
        float side       = (float)(0.5 * (width + height) * 0.5);
        float radius     = side / 2f;
        // The ring is centred on the bounds, as the text is.
        RectF rect       = new RectF(bounds.centerX() - radius, bounds.centerY() - radius, bounds.centerX() + radius, bounds.centerY() + radius);
        canvas.drawArc(rect, 0, 360, false, this.fillPaint);
        // Starting at -90 puts the arc's start at twelve o'clock, and the negative sweep runs
        // counter-clockwise from there.
        canvas.drawArc(rect, -90, -filledArc, false, ringPaint);

        // draw the remaining time text
        String time = String.valueOf((int)(remaining / 1000) + 1);
        // The label is whole seconds plus one, so 2500 ms shows 3 and 0 ms still shows 1.
        Rect  size  = new Rect();
        textPaint.getTextBounds(time, 0, time.length(), size);
        // Adding half the measured text height to the vertical centre places the baseline so the
        // glyph box sits centred.
        canvas.drawText(time, bounds.left + (width - size.width()) / 2, bounds.top + (height + size.height()) / 2, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
