package com.quaderia.sdk.dependencies.Lordeza.Orchideous.Tergeo;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Reducio;

/**
 * Puts a loaded bitmap into its ImageView; called on the UI thread.
 */
public interface Lordeza_2 {

    void display(Bitmap bitmap, ImageView view, Reducio loadedFrom);
}
