/*
 * Finishes pager setup once the pager has been laid out and has a size. On the first run it builds
 * the PromotionPagerAdapter from the screenshots for the current orientation. For at most five
 * images on API 14 or newer it also adds a BlurredBackground, set on a frame that spans all pages
 * and scrolls with them. Every run, one per onResume, attaches a page listener that shares scroll
 * state, the autoScrolling flag and the handler with the controller's auto-advance task.
 */
package com.quaderia.sdk.internal.ui.interstitial;

import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import com.quaderia.sdk.dependencies.nineoldandroids.view.ViewHelper;

import com.quaderia.sdk.dependencies.v4.view.ViewPager;
import com.quaderia.sdk.internal.utils.UiUtils;

final class PagerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final InterstitialController controller;

    PagerLayoutListener(InterstitialController controller) {
        this.controller = controller;
    }

    @Override
    public final void onGlobalLayout() {
        // Removed at once so the setup runs once per registration, not on every later layout pass.
        UiUtils.removeLayoutListener(controller.views.pager, this);

        // A non-null adapter means an earlier resume already built the pager, so only the page
        // listener is attached again.
        if (controller.views.pager.getAdapter() == null) {
            final int orientation = controller.activity.getResources().getConfiguration().orientation;
            final int imageCount = controller.promotion.getScreenshots(orientation).size();

            BlurredBackground parallax = null;

            // the parallax background is only used for a small number of images
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && imageCount <= 5) {
                parallax = new BlurredBackground
                        (controller.activity, imageCount, controller.views.pager.getWidth(), controller.views.contentLayout.getHeight());
                // The frame is as wide as all pages together and fills the height (-1). Example: 3
                // images on a 1080 px pager give a 3240 px frame.
                controller.views.pagerFrame.setLayoutParams(new FrameLayout.LayoutParams(imageCount * controller.views.pager.getWidth(), -1));
                controller.views.pagerFrame.invalidate();
                parallax.listener = new PageBitmapCallback(controller);
            }

            controller.parallax = parallax;

            controller.views.pager.setAdapter(new PromotionPagerAdapter(controller.activity,
                    controller.views.pager.getWidth(),
                    controller.views.pager.getHeight(),
                    controller.parallax,
                    controller.promotion.getScreenshots(orientation)));

            controller.views.pageIndicator.setViewPager(controller.views.pager);
        }

        controller.views.pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (controller.parallax != null) {
                    // Moves the frame left by the total scrolled distance so the background
                    // follows the pages. Example: page 1 plus 200 px on a 1080 px pager gives
                    // -1280.
                    ViewHelper.setTranslationX(controller.views.pagerFrame,
                            -((position * controller.views.pager.getWidth()) + positionOffsetPixels));
                }
            }

            @Override
            public final void onPageSelected(int position) {
                // A selection not caused by auto-advance counts as a user swipe: pending posts are
                // cleared and the task is posted after twice the delay, for example 6000 ms for a
                // 3000 ms interval.
                if (controller.handler != null && !controller.autoScrolling) {
                    //reset the handler every time a page is selected
                    controller.handler.removeCallbacksAndMessages(null);
                    controller.handler.postDelayed(controller.autoAdvanceTask, controller.autoAdvanceDelay * 2);
                }
                // Cleared after every selection, so the next one counts as a user swipe unless
                // AutoAdvanceTask sets the flag again.
                controller.autoScrolling = false;
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
                controller.scrollState = state;
            }
        });
    }
}
