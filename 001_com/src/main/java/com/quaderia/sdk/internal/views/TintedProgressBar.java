/*
 * Colours the indeterminate spinner. From API 21 it uses a tint list; on older versions it applies
 * a colour filter to the spinner drawable.
 */
package com.quaderia.sdk.internal.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ProgressBar;

/**
 * Spinner drawn in one colour.
 */
public final class TintedProgressBar extends ProgressBar {

    public TintedProgressBar(Context context, int color) {
        super(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setIndeterminateTintList(ColorStateList.valueOf(color));
        } else {
            Drawable spinner = getIndeterminateDrawable();
            if (spinner != null) {
                // mutate() keeps the filter off other bars sharing this drawable's state. SRC_IN
                // keeps the spinner's shape but replaces its colour.
                spinner.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
