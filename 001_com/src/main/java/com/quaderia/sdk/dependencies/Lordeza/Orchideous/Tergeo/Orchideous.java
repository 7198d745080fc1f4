package com.quaderia.sdk.dependencies.Lordeza.Orchideous.Tergeo;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Reducio;

/**
 * Shows the bitmap and fades it in, unless it came from the memory cache (then it is shown at
 * once, as it is already on screen elsewhere).
 */
public class Orchideous implements Lordeza_2 {

    private static final long FADE_MILLIS = 300L;

    @Override
    public void display(Bitmap bitmap, ImageView view, Reducio loadedFrom) {
        view.setImageBitmap(bitmap);
        if (loadedFrom != Reducio.MEMORY_CACHE) {
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(FADE_MILLIS);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            view.startAnimation(fadeIn);
        }
    }
}
