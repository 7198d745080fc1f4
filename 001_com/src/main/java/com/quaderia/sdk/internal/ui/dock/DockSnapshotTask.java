/*
 * First step of the chain that scheduleSnapshot starts. If the dock is still active, it copies the
 * dock view into a bitmap and shows that bitmap in a popup of its own at the dock's position. It
 * then posts DockShrinkTask 100 ms later on the same main-thread handler.
 */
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
    final PromotionDock dock;

    DockSnapshotTask(PromotionDock promotionDock, View view, Handler handler)
    {
        dock = promotionDock;
        this.view = view;
        this.handler = handler;
    }

    @Override
    public final void run()
    {
        if (!dock.active)
        {
            return;
        }
        // Show a static copy of the dock while the real popup is resized
        dock.views.root.setDrawingCacheEnabled(true);
        // The cache bitmap is copied while the cache is still enabled, so the copy stays usable
        // after the next line turns caching off.
        Bitmap snapshot = Bitmap.createBitmap(dock.views.root.getDrawingCache());
        dock.views.root.setDrawingCacheEnabled(false);
        ImageView imageView = new ImageView(view.getContext());
        imageView.setImageBitmap(snapshot);
        dock.snapshotPopup = new PopupWindow(imageView, snapshot.getWidth(), snapshot.getHeight());
        // Uses the same gravity and y offset as showPopup, so the copy lies exactly over the live
        // dock.
        dock.snapshotPopup.showAtLocation(dock.decorView, dock.atTop ? 48 : 80, 0, dock.atTop && dock.applyOffset ? dock.topOffset : 0);
        handler.postDelayed(new DockShrinkTask(this), 100L);
    }
}
