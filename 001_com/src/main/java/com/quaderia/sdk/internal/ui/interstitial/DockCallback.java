package com.quaderia.sdk.internal.ui.interstitial;

import com.quaderia.sdk.dependencies.v4.view.ViewCompat;

final class DockCallback extends com.quaderia.sdk.dependencies.nineoldandroids.animation.AnimatorListenerAdapter
{
    final InterstitialPreDrawListener owner;

    DockCallback(InterstitialPreDrawListener dock)
    {
        this.owner = dock;
    }

    public final void onAnimationEnd(com.quaderia.sdk.dependencies.nineoldandroids.animation.Animator lordeza_2)
    {
        // The superclass runs first; then an event built from the current breakpoint is reported
        // before the Erecto call.
        super.onAnimationEnd(lordeza_2);
        com.quaderia.sdk.internal.EventBus.getInstance()
                .post(new com.quaderia.sdk.internal.events.PromotionEvents.PromotionOpenFinishedEvent(this.owner.controller.activity.getBreakpoint().name));
        ViewCompat.setLayerType(this.owner.controller.views.root, 0, null);
    }
}
