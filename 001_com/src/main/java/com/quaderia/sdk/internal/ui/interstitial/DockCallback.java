package com.quaderia.sdk.internal.ui.interstitial;

import com.quaderia.sdk.dependencies.nineoldandroids.animation.Animator;
import com.quaderia.sdk.dependencies.nineoldandroids.animation.AnimatorListenerAdapter;
import com.quaderia.sdk.dependencies.v4.view.ViewCompat;
import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.events.PromotionEvents;

final class DockCallback extends AnimatorListenerAdapter
{
    final InterstitialPreDrawListener owner;

    DockCallback(InterstitialPreDrawListener dock)
    {
        this.owner = dock;
    }

    public final void onAnimationEnd(Animator lordeza_2)
    {
        // The superclass runs first; then an event built from the current breakpoint is reported
        // before the Erecto call.
        super.onAnimationEnd(lordeza_2);
        EventBus.getInstance()
                .post(new PromotionEvents.PromotionOpenFinishedEvent(this.owner.controller.activity.getBreakpoint().name));
        ViewCompat.setLayerType(this.owner.controller.views.root, 0, null);
    }
}
