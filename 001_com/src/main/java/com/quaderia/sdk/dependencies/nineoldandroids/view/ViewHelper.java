/*
 * Static helpers that set a View's alpha, pivot, scale and translation at once, each by calling
 * the View's matching setter; they keep no state and run no animation.
 */
package com.quaderia.sdk.dependencies.nineoldandroids.view;

import android.view.View;

/**
 * Sets a View's drawing properties at once, with no animation, through the View's own setters.
 */
public final class ViewHelper {

    /**
     * Private, so the class is never instantiated and only its static methods are used.
     */
    private ViewHelper() {
    }

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static void setPivotY(View view, float pivotY) {
        view.setPivotY(pivotY);
    }

    public static void setScaleX(View view, float scaleX) {
        view.setScaleX(scaleX);
    }

    public static void setScaleY(View view, float scaleY) {
        view.setScaleY(scaleY);
    }

    public static void setTranslationX(View view, float translationX) {
        view.setTranslationX(translationX);
    }

    public static void setTranslationY(View view, float translationY) {
        view.setTranslationY(translationY);
    }
}
