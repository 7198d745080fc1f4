package com.quaderia.sdk.internal.views;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * The default footer logo, shown when a promotion has no icon of its own or its icon fails to
 * load. No logo art ships with the SDK, so this is a plain placeholder: one light grey disc drawn
 * in code, light enough that dark text over or beside it stays readable.
 */
public final class DefaultLogo {

    private DefaultLogo() {
    }

    /**
     * A new 24 dp square bitmap (at the system density) holding the disc.
     */
    public static Bitmap createBitmap() {
        int size = Math.max(1, (int) (24 * Resources.getSystem().getDisplayMetrics().density));
        Bitmap logo = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(255, 209, 202, 198));
        paint.setStyle(Paint.Style.FILL);
        new Canvas(logo).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return logo;
    }
}
