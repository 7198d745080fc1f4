package com.quaderia.sdk.dependencies.universalimageloader.core.assist;

import android.widget.ImageView;

/**
 * How a decoded image is fitted to its target size.
 */
public enum ViewScaleType {
    /** Scaled down until it fits inside the target, keeping its aspect ratio (icons). */
    FIT_INSIDE,
    /** Scaled down until it just covers the target, keeping its aspect ratio (backgrounds). */
    CROP;

    /**
     * The fit matching a view's scale type: the FIT_* types and CENTER_INSIDE fit inside, the
     * others crop.
     */
    public static ViewScaleType of(ImageView view) {
        ImageView.ScaleType scaleType = view.getScaleType();
        if (scaleType == null) {
            return CROP;
        }
        switch (scaleType) {
            case FIT_CENTER:
            case FIT_XY:
            case FIT_START:
            case FIT_END:
            case CENTER_INSIDE:
                return FIT_INSIDE;
            default:
                return CROP;
        }
    }
}
