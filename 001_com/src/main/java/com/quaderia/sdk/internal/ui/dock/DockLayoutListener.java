/*
 * Runs once after the activity's layout pass: it unregisters itself, gives a top dock a y offset
 * equal to the status bar height, shows the popup, marks the dock laid out and reapplies its
 * visibility.
 */
package com.quaderia.sdk.internal.ui.dock;

import android.app.Activity;
import android.view.ViewTreeObserver;

import com.quaderia.sdk.internal.utils.UiUtils;

public final class DockLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final Activity activity;
    final PromotionDock dock;

    public DockLayoutListener(PromotionDock promotionDock, Activity activity)
    {
        this.dock = promotionDock;
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout()
    {
        // Removing the listener first keeps later layout passes from showing the popup again.
        UiUtils.removeLayoutListener(this.activity.getWindow().getDecorView(), this);
        this.dock.topOffset = this.dock.atTop ? UiUtils.getStatusBarHeight(this.activity) : 0;
        this.dock.showPopup(this.activity);
        this.dock.laidOut = true;
        this.dock.refreshVisibility();
    }
}
