/*
 * Plays the enter animation once, just before the first draw. The root is moved two of its heights
 * down and slides back to zero over 250 ms with a decelerating curve on a hardware layer. The
 * controller registers it only on first creation.
 */
package com.quaderia.sdk.internal.ui.interstitial;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import com.quaderia.sdk.dependencies.nineoldandroids.view.ViewHelper;
import com.quaderia.sdk.dependencies.nineoldandroids.view.ViewPropertyAnimator;

import com.quaderia.sdk.dependencies.v4.view.ViewCompat;

final class InterstitialPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final InterstitialController controller;

    InterstitialPreDrawListener(InterstitialController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onPreDraw() {
        // The listener is removed first because onPreDraw runs before every frame and the
        // animation must start only once.
        controller.views.root.getViewTreeObserver().removeOnPreDrawListener(this);

        ViewHelper.setTranslationY(controller.views.root,
                2 * controller.views.root.getHeight());
        ViewCompat.setLayerType(controller.views.root, View.LAYER_TYPE_HARDWARE, null);

        // A DockCallback built from this listener is passed as the animation listener.
        ViewPropertyAnimator.animate(controller.views.root)
                .setDuration(250L)
                .setInterpolator(new DecelerateInterpolator())
                .translationY(0.f)
                .setListener(new DockCallback(this));

        return true;
    }
}
