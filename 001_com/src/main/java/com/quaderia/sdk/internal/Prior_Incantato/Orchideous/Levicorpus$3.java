package com.quaderia.sdk.internal.Prior_Incantato.Orchideous;

import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import com.quaderia.sdk.dependencies.v4.view.Erecto;

/**
 * Runs the enter animation once, just before the first draw. It starts root at twice its height
 * and animates that value to 0 over 250 ms.
 */
final class Levicorpus$3 implements ViewTreeObserver.OnPreDrawListener {
    final Levicorpus controller;

    Levicorpus$3(Levicorpus controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onPreDraw() {
        // Removed first so later pre-draw passes do not restart the animation.
        controller.views.root.getViewTreeObserver().removeOnPreDrawListener(this);

        com.quaderia.sdk.dependencies.Orchideous.Tergeo.Lordeza_2.Prior_Incantato(controller.views.root,
                2 * controller.views.root.getHeight());
        Erecto.Lordeza(controller.views.root, 2, null);

        com.quaderia.sdk.dependencies.Orchideous.Tergeo.Orchideous.Lordeza(controller.views.root)
                .Lordeza(250L)
                .Lordeza(new DecelerateInterpolator())
                .Orchideous(0.f)
                .Lordeza(new Incendio(this));

        // true lets this frame draw with the start value already applied.
        return true;
    }
}
