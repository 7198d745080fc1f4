package com.quaderia.sdk.dependencies.universalimageloader.core.assist;

import android.widget.ImageView;

import com.quaderia.sdk.dependencies.universalimageloader.core.DisplayImageOptions;
import com.quaderia.sdk.dependencies.universalimageloader.core.ImageSource;
import com.quaderia.sdk.dependencies.universalimageloader.core.listener.ImageLoadingListener;

/**
 * One image load: the image source, the target it is loaded for, and the display options and
 * listener the caller sets on the fields after construction.
 */
public abstract class ImageAware {

    /** Display options; null means the configuration's defaults. */
    public DisplayImageOptions options;

    /** Told on the UI thread when the load completes or fails; may be null. */
    public ImageLoadingListener listener;

    private final ImageSource source;

    protected ImageAware(ImageSource source) {
        if (source == null) {
            throw new IllegalArgumentException("image source must not be null");
        }
        this.source = source;
    }

    public final ImageSource source() {
        return source;
    }

    /** Target width in pixels; 0 when not known. */
    public abstract int width();

    /** Target height in pixels; 0 when not known. */
    public abstract int height();

    public abstract ViewScaleType scaleType();

    /** The view the loaded image is shown in, or null when the image only goes to the listener. */
    public ImageView view() {
        return null;
    }
}
