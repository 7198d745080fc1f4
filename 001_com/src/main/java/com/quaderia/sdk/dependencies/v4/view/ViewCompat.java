package com.quaderia.sdk.dependencies.v4.view;

import android.graphics.Paint;
import android.view.View;

/**
 * Static View helpers.
 */
public final class ViewCompat {

    private ViewCompat() {
    }

    /**
     * Sets the kind of layer backing the view, e.g. View.LAYER_TYPE_HARDWARE while it animates.
     */
    public static void setLayerType(View view, int layerType, Paint paint) {
        view.setLayerType(layerType, paint);
    }
}
