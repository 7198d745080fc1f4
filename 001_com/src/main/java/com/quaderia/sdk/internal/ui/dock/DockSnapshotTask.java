package com.quaderia.sdk.internal.ui.dock;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

final class DockSnapshotTask implements Runnable
{
    final View view;
    final Handler handler;
    final Lordeza_2 dock;

    DockSnapshotTask(Lordeza_2 promotionDock, View view, Handler handler)
    {
        dock = promotionDock;
        this.view = view;
        this.handler = handler;
    }

    @Override
    public final void run()
    {
        // The task stops if the dock was deactivated during the 100 ms delay.
        if (!dock.Silencio_2)
        {
            return;
        }
        // Show a static copy of the dock while the real popup is resized
        dock.views.Lordeza.setDrawingCacheEnabled(true);
        // The cache is copied so the bitmap stays valid after the drawing cache is disabled.
        Bitmap createBitmap = Bitmap.createBitmap(dock.views.Lordeza.getDrawingCache());
        dock.views.Lordeza.setDrawingCacheEnabled(false);
        ImageView imageView = new ImageView(view.getContext());
        imageView.setImageBitmap(createBitmap);
        dock.Protego = new PopupWindow(imageView, createBitmap.getWidth(), createBitmap.getHeight());
        // The copy uses the same gravity and offset as the main popup, so it sits exactly over it.
        dock.Protego.showAtLocation(dock.decorView, dock.Reducio ? 48 : 80, 0, dock.Reducio && dock.Erecto ? dock.Prior_Incantato : 0);
        handler.postDelayed(new DockShrinkTask(this), 100L);
    }
}
