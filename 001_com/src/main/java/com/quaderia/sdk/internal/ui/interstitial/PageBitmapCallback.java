/*
 * Receives the bitmap that BlurredBackground reports as rendered and sets it as the background of
 * the pager frame, which PagerLayoutListener widened to span all pages.
 */
package com.quaderia.sdk.internal.ui.interstitial;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.quaderia.sdk.internal.utils.UiUtils;

final class PageBitmapCallback implements BlurredBackground.Listener {
    final InterstitialController controller;

    PageBitmapCallback(InterstitialController controller) {
        this.controller = controller;
    }

    @Override
    public final void onRendered(Bitmap bitmap) {
        UiUtils.setBackground(controller.views.pagerFrame, new BitmapDrawable(controller.activity.getResources(), bitmap));
    }
}
