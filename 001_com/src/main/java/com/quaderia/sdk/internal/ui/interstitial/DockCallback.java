/*
 * Waits for the interstitial's opening animation to end, then posts an open-finished event naming
 * the activity's current breakpoint and returns the root view's layer type to none.
 */
package com.quaderia.sdk.internal.ui.interstitial;

import android.view.View;

import com.quaderia.sdk.dependencies.nineoldandroids.animation.Animator;
import com.quaderia.sdk.dependencies.nineoldandroids.animation.AnimatorListenerAdapter;
import com.quaderia.sdk.dependencies.v4.view.ViewCompat;
import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.events.PromotionEvents;

final class DockCallback extends AnimatorListenerAdapter
{
    /**
     * The controller is reached through this listener; its activity and views are read only when
     * the animation ends.
     */
    final InterstitialPreDrawListener preDrawListener;

    DockCallback(InterstitialPreDrawListener preDrawListener)
    {
        this.preDrawListener = preDrawListener;
    }

    public final void onAnimationEnd(Animator animation)
    {
        // The superclass runs first; then an event built from the current breakpoint is reported
        // before the setLayerType call.
        super.onAnimationEnd(animation);
        EventBus.getInstance()
                .post(new PromotionEvents.PromotionOpenFinishedEvent(this.preDrawListener.controller.activity.getBreakpoint().name));
        // LAYER_TYPE_NONE leaves the root without an offscreen layer from here on.
        ViewCompat.setLayerType(this.preDrawListener.controller.views.root, View.LAYER_TYPE_NONE, null);
    }
}
