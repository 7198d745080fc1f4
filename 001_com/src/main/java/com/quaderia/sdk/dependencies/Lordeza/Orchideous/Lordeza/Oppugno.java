package com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza;

import android.widget.ImageView;

/**
 * How a decoded image is fitted to its target size.
 */
public enum Oppugno {
    /** Scaled down until it fits inside the target, keeping its aspect ratio (icons). */
    Lordeza,
    /** Scaled down until it just covers the target, keeping its aspect ratio (backgrounds). */
    Orchideous;

    /**
     * The fit matching a view's scale type: the FIT_* types and CENTER_INSIDE fit inside, the
     * others crop.
     */
    public static Oppugno of(ImageView view) {
        ImageView.ScaleType scaleType = view.getScaleType();
        if (scaleType == null) {
            return Orchideous;
        }
        switch (scaleType) {
            case FIT_CENTER:
            case FIT_XY:
            case FIT_START:
            case FIT_END:
            case CENTER_INSIDE:
                return Lordeza;
            default:
                return Orchideous;
        }
    }
}
