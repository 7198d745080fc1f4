/*
 * Builds one blurred backdrop from a row of tile bitmaps that may arrive one at a time. The
 * constructor renders once with every slot empty. Each setTile fills one slot and redraws the
 * whole strip: loaded tiles are tinted and missing ones become grey blocks. The shared bitmap is
 * then blurred in place and handed to the listener.
 */
package com.quaderia.sdk.internal.ui.interstitial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import com.quaderia.sdk.internal.log.Logger;

import com.quaderia.sdk.internal.utils.NativeUtils;
import com.quaderia.sdk.internal.utils.UiUtils;

public final class BlurredBackground
{
    private final Bitmap blurred;
    private final Bitmap[] tiles;
    private final int columns;
    private final int width;
    private final int height;
    private final Paint tintPaint;
    private final Paint emptyPaint;
    public Listener listener;
    private final Context context;

    public BlurredBackground(Context context, int columns, int width, int height)
    {
        this.context = context;
        this.columns = columns;
        this.width = width;
        this.height = height;
        this.tintPaint = new Paint();
        this.tintPaint.setColor(Color.argb(170, 255, 255, 255));
        this.tintPaint.setStyle(Paint.Style.FILL);
        this.emptyPaint = new Paint();
        this.emptyPaint.setColor(Color.argb(255, 220, 220, 220));
        this.emptyPaint.setStyle(Paint.Style.FILL);

        // Both sizes are divided by four using integer division, and zero columns still gives one
        // tile's width; for 3 columns of 400x800 the strip is 300x200.
        this.blurred = Bitmap.createBitmap((columns != 0 ? columns : 1) * width / 4, height / 4, Bitmap.Config.ARGB_8888);
        this.tiles = new Bitmap[columns];

        render();
    }

    public final void setTile(int index, Bitmap tile)
    {
        // Each slot is filled only once, so later tiles for the same index are dropped; an index
        // outside 0 to columns-1 throws ArrayIndexOutOfBoundsException.
        if (this.tiles[index] != null) {
            return;
        }

        this.tiles[index] = tile;

        render();
    }

    private void render()
    {
        Logger.debug("Rendering updated blur image...");
        long start = System.currentTimeMillis();

        Canvas canvas = new Canvas(this.blurred);
        Rect source = new Rect(0, 0, this.width, this.height);

        // Each tile is drawn at a quarter of its size before blurring
        for (int i = 0; i < this.columns; i++)
        {
            // With width 400, slot 1 covers x 100 to 200 of the strip, so the slots sit left to
            // right.
            Rect target = new Rect(i * this.width / 4, 0, (i + 1) * this.width / 4, this.height / 4);

            if (this.tiles[i] != null)
            {
                canvas.drawBitmap(this.tiles[i], source, target, null);
                canvas.drawRect(target, this.tintPaint);
            }
            else {
                canvas.drawRect(target, this.emptyPaint);
            }
        }
        // The blur runs twice in place on the same bitmap, each time with 8 scaled by the screen
        // density.
        NativeUtils.blur(this.context, this.blurred, UiUtils.scale(8, this.context.getResources().getDisplayMetrics().density));
        NativeUtils.blur(this.context, this.blurred, UiUtils.scale(8, this.context.getResources().getDisplayMetrics().density));
        Logger.debug("Done in " + (System.currentTimeMillis() - start) + " ms.");

        // The constructor's render never finds a listener, since the field can only be set
        // afterwards.
        if (this.listener != null)
            this.listener.onRendered(this.blurred);
    }

    public static abstract interface Listener
    {
        public abstract void onRendered(Bitmap bitmap);
    }
}
