package com.quaderia.sdk.dependencies.Lordeza.Orchideous.Prior_Incantato;

import android.graphics.Bitmap;
import android.view.View;

import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Reducio;
import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Tergeo;

/**
 * Listener that does nothing; callers override the callbacks they need.
 */
public class Flipendo implements Lordeza_2 {

    @Override
    public void Lordeza(String imageUri, View view, Bitmap loadedImage, Reducio loadedFrom) {
    }

    @Override
    public void Lordeza(String imageUri, View view, Tergeo failReason) {
    }
}
