package com.quaderia.sdk.dependencies.universalimageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.quaderia.sdk.dependencies.universalimageloader.core.assist.FailReason;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.LoadedFrom;

/**
 * Listener of an image load; called on the UI thread. The view is the load's ImageView, or null.
 */
public interface ImageLoadingListener {

    /** The image was loaded (and, for a view load, shown). */
    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, LoadedFrom loadedFrom);

    /** The image could not be loaded. */
    void onLoadingFailed(String imageUri, View view, FailReason failReason);
}
