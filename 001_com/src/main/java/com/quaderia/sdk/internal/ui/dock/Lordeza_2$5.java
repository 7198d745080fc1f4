package com.quaderia.sdk.internal.ui.dock;

import android.app.Activity;
import android.view.ViewTreeObserver;

import com.quaderia.sdk.internal.utils.Scruge;

public final class Lordeza_2$5 implements ViewTreeObserver.OnGlobalLayoutListener
{
    final Activity activity;
    final Lordeza_2 dock;

    public Lordeza_2$5(Lordeza_2 promotionDock, Activity activity)
    {
        this.dock = promotionDock;
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout()
    {
        Scruge.Lordeza(this.activity.getWindow().getDecorView(), this);
        Lordeza_2 promotionDock = this.dock;
        promotionDock.Prior_Incantato = this.dock.Reducio ? Scruge.Lordeza(this.activity) : 0;
        this.dock.Lordeza(this.activity);
        this.dock.Pack_2 = true;
        this.dock.Lordeza();
    }
}
