/*
 * Listens to a dock's show animation: at the start it marks the dock as animating and doubles the
 * popup's height, and at the end it starts the snapshot chain, which later halves that height
 * again, or clears the animating flag when there is no popup.
 */
package com.quaderia.sdk.internal.ui.dock;

import com.quaderia.sdk.dependencies.nineoldandroids.animation.Animator;
import com.quaderia.sdk.dependencies.nineoldandroids.animation.AnimatorListenerAdapter;

public final class DockShowListener extends AnimatorListenerAdapter
{
    final PromotionDock dock;

    public DockShowListener(PromotionDock promotionDock)
    {
        dock = promotionDock;
    }

    @Override
    public final void onAnimationStart(Animator animation)
    {
        super.onAnimationStart(animation);
        dock.animating = true;
        if (dock.popup != null)
        {
            dock.popup.update(dock.popup.getWidth(), dock.popup.getHeight() * 2);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation)
    {
        super.onAnimationEnd(animation);
        if (dock.popup != null)
        {
            dock.scheduleSnapshot(dock.views.root);
        }
        else
        {
            dock.animating = false;
        }
    }
}
