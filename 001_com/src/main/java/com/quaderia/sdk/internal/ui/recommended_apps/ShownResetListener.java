/*
 * Listener on the backdrop's opening animation, set in onCreate's pre-draw pass. When the
 * animation ends, it posts an open-finished event naming the breakpoint, then clears
 * presenter.shown, which onPreDraw set as the animation started.
 */
package com.quaderia.sdk.internal.ui.recommended_apps;

import com.quaderia.sdk.dependencies.nineoldandroids.animation.Animator;
import com.quaderia.sdk.dependencies.nineoldandroids.animation.AnimatorListenerAdapter;
import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.events.PromotionEvents;

final class ShownResetListener extends AnimatorListenerAdapter {
    final RecommendedAppsPresenter presenter;

    ShownResetListener(RecommendedAppsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Subscribers get the open-finished event before close taps are allowed through again.
        EventBus.getInstance().post(
                new PromotionEvents.PromotionOpenFinishedEvent(
                        presenter.activity.getBreakpoint().name));
        // Taps in onBackPressed() are ignored while this is true. Clearing it lets them through again.
        presenter.shown = false;
    }
}
