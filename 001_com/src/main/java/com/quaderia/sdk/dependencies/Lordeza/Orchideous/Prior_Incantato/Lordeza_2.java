package com.quaderia.sdk.dependencies.Lordeza.Orchideous.Prior_Incantato;

import android.graphics.Bitmap;
import android.view.View;

import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Reducio;
import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Tergeo;

/**
 * Listener of an image load; called on the UI thread. The view is the load's ImageView, or null.
 */
public interface Lordeza_2 {

    /** The image was loaded (and, for a view load, shown). */
    void Lordeza(String imageUri, View view, Bitmap loadedImage, Reducio loadedFrom);

    /** The image could not be loaded. */
    void Lordeza(String imageUri, View view, Tergeo failReason);
}
