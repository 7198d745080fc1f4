/*
 * Gives both ImageLoadingListener callbacks empty bodies. A subclass that overrides only
 * onLoadingComplete lets a failed load pass with no effect.
 */
package com.quaderia.sdk.dependencies.universalimageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.quaderia.sdk.dependencies.universalimageloader.core.assist.FailReason;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.LoadedFrom;

/**
 * Listener that does nothing; callers override the callbacks they need.
 */
public class SimpleImageLoadingListener implements ImageLoadingListener {

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, LoadedFrom loadedFrom) {
    }

    /**
     * Failures are ignored unless a subclass overrides this.
     */
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }
}
