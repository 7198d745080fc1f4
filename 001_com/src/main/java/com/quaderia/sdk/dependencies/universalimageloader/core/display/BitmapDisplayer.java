package com.quaderia.sdk.dependencies.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.quaderia.sdk.dependencies.universalimageloader.core.assist.LoadedFrom;

/**
 * Puts a loaded bitmap into its ImageView; called on the UI thread.
 */
public interface BitmapDisplayer {

    void display(Bitmap bitmap, ImageView view, LoadedFrom loadedFrom);
}
