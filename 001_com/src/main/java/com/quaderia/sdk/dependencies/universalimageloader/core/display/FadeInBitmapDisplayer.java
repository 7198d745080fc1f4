package com.quaderia.sdk.dependencies.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.quaderia.sdk.dependencies.universalimageloader.core.assist.LoadedFrom;

/**
 * Shows the bitmap and fades it in, unless it came from the memory cache (then it is shown at
 * once, as it is already on screen elsewhere).
 */
public class FadeInBitmapDisplayer implements BitmapDisplayer {

    private static final long FADE_MILLIS = 300L;

    @Override
    public void display(Bitmap bitmap, ImageView view, LoadedFrom loadedFrom) {
        view.setImageBitmap(bitmap);
        if (loadedFrom != LoadedFrom.MEMORY_CACHE) {
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(FADE_MILLIS);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            view.startAnimation(fadeIn);
        }
    }
}
