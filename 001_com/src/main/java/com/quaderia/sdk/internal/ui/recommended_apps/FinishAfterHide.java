/*
 * Animator listener set by animateOut on the exit slide of the pager or sheet. When the slide
 * ends, it hides the root view at once and finishes the Activity 100 ms later on the main looper.
 */
package com.quaderia.sdk.internal.ui.recommended_apps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import com.quaderia.sdk.dependencies.nineoldandroids.animation.Animator;

import com.quaderia.sdk.dependencies.nineoldandroids.animation.AnimatorListenerAdapter;

final class FinishAfterHide extends AnimatorListenerAdapter {
    final RecommendedAppsPresenter presenter;

    FinishAfterHide(RecommendedAppsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        presenter.views.root.setVisibility(View.INVISIBLE);

        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        presenter.activity.finish();
                        // Zero for both enter and exit animations turns off the window transition,
                        // so no second animation plays after the slide.
                        presenter.activity.overridePendingTransition(0, 0);
                    }
                }, 100);
    }
}
