package com.quaderia.sdk.internal.Prior_Incantato.Levicorpus;

import android.app.Activity;
import android.view.ViewTreeObserver;

import com.quaderia.sdk.internal.utils.Scruge;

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
        Scruge.Lordeza(this.activity.getWindow().getDecorView(), this);
        PromotionDock promotionDock = this.dock;
        promotionDock.topOffset = this.dock.atTop ? Scruge.Lordeza(this.activity) : 0;
        this.dock.show(this.activity);
        this.dock.alreadyShown = true;
        this.dock.reset();
    }
}
