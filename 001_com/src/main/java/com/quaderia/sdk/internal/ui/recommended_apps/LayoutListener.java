/*
 * Runs once, after the root view's first layout pass, to build the recommended apps pager. It
 * removes itself, puts the header in place on restore, and makes the adapter from the presenter's
 * promotion and timestamp. It then wires a page listener and opens the saved page. Until it runs,
 * presenter.pagerAdapter stays null.
 */
package com.quaderia.sdk.internal.ui.recommended_apps;

import android.view.ViewTreeObserver;
import com.quaderia.sdk.dependencies.nineoldandroids.animation.AnimatorSet;

import com.quaderia.sdk.internal.utils.UiUtils;

final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final boolean restored;
    final RecommendedAppsPresenter presenter;
    final long timestamp;

    LayoutListener(RecommendedAppsPresenter recommendedAppsPresenter,
                   boolean restored, long timestamp) {
        this.presenter = recommendedAppsPresenter;
        this.restored = restored;
        this.timestamp = timestamp;
    }

    @Override
    public void onGlobalLayout() {
        // Removing the listener first means later layout passes don't build a second adapter.
        UiUtils.removeLayoutListener(presenter.views.root, this);

        // On restoration, put the header straight into its shown position.
        if (restored && presenter.withHeader) {
            // A duration of 0 makes the slide jump straight to its end values.
            AnimatorSet animators =
                    presenter.createSlideAnimator(presenter.views.header, true, 0);
            animators.start();
        }

        presenter.pagerAdapter = new RecommendedAppsPagerAdapter(
                presenter.activity,
                presenter.promotion,
                presenter.views.pager,
                timestamp);
        presenter.views.pager.setAdapter(presenter.pagerAdapter);
        presenter.views.pager.setOnPageChangeListener(
                new PageChangeListener(this));

        // Start at the saved page.
        presenter.views.pager.setCurrentItem(presenter.savedPage);
    }
}
