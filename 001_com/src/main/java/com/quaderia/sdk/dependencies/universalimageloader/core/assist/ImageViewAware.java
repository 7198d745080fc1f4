package com.quaderia.sdk.dependencies.universalimageloader.core.assist;

import android.view.ViewGroup;
import android.widget.ImageView;
import com.quaderia.sdk.dependencies.universalimageloader.core.ImageSource;

import java.lang.ref.WeakReference;

/**
 * A load whose image is shown in an ImageView. The target size is the view's size, or its layout
 * size before it has been laid out; the fit follows the view's scale type. The view is only weakly
 * held, so a load does not keep a closed screen alive.
 */
public class ImageViewAware extends ImageAware {

    private final WeakReference<ImageView> viewRef;
    private final ViewScaleType scaleType;

    public ImageViewAware(ImageSource source, ImageView imageView) {
        super(source);
        this.viewRef = new WeakReference<ImageView>(imageView);
        this.scaleType = ViewScaleType.of(imageView);
    }

    @Override
    public int width() {
        ImageView view = viewRef.get();
        if (view == null) {
            return 0;
        }
        if (view.getWidth() > 0) {
            return view.getWidth();
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return params != null && params.width > 0 ? params.width : 0;
    }

    @Override
    public int height() {
        ImageView view = viewRef.get();
        if (view == null) {
            return 0;
        }
        if (view.getHeight() > 0) {
            return view.getHeight();
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return params != null && params.height > 0 ? params.height : 0;
    }

    @Override
    public ViewScaleType scaleType() {
        return scaleType;
    }

    @Override
    public ImageView view() {
        return viewRef.get();
    }
}
