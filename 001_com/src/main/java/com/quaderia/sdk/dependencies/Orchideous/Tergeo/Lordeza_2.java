package com.quaderia.sdk.dependencies.Orchideous.Tergeo;

import android.view.View;

/**
 * Sets a View's drawing properties at once, with no animation, through the View's own setters.
 */
public final class Lordeza_2 {

    private Lordeza_2() {
    }

    public static void Lordeza(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static void Orchideous(View view, float pivotY) {
        view.setPivotY(pivotY);
    }

    public static void Tergeo(View view, float scaleX) {
        view.setScaleX(scaleX);
    }

    public static void Flipendo(View view, float scaleY) {
        view.setScaleY(scaleY);
    }

    public static void Levicorpus(View view, float translationX) {
        view.setTranslationX(translationX);
    }

    public static void Prior_Incantato(View view, float translationY) {
        view.setTranslationY(translationY);
    }
}
