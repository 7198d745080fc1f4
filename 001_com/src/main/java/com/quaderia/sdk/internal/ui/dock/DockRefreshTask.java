package com.quaderia.sdk.internal.ui.dock;

import android.content.Context;

import com.quaderia.sdk.internal.XplodeCore;
import com.quaderia.sdk.internal.ui.Tergeo_2;
import com.quaderia.sdk.internal.utils.Scruge;
import com.quaderia.sdk.internal.views.Flipendo;

/**
 * Copies the dock's colours, title and image into its views, then stores the current time under
 * tag. It touches views, so it must run on the UI thread.
 */
final class DockRefreshTask implements Runnable
{
    final Context context;
    final Lordeza_2 dock;
    final String tag;

    DockRefreshTask(Lordeza_2 promotionDock, Context context, String tag)
    {
        dock = promotionDock;
        this.context = context;
        this.tag = tag;
    }

    @Override
    public final void run()
    {
        if (Scruge.Lordeza(context))
        {
            dock.Lordeza(dock.views.Lordeza, dock.Levicorpus);
        }
        else
        {
            dock.views.Lordeza.setBackgroundColor(dock.Levicorpus);
        }
        dock.views.Tergeo.setTextColor(dock.Flipendo);
        dock.views.Tergeo.setText(dock.Lordeza);
        Flipendo background = (Flipendo) dock.views.Flipendo.getBackground();
        background.Lordeza = !dock.Reducio;
        background.Orchideous = dock.Flipendo;
        background.invalidateSelf();
        if (dock.Tergeo != null)
        {
            Lordeza_2.Lordeza(context, dock.views.Levicorpus, dock.Tergeo);
        }
        else
        {
            // Without a promotion image, the icon chosen from heightDp in the constructor is used.
            dock.views.Levicorpus.setImageDrawable(Tergeo_2.Lordeza(context, dock.Incarcerous));
        }
        // Store the refresh time under this tag
        long currentTimeMillis = System.currentTimeMillis();
        XplodeCore.getInstance();
        XplodeCore.getDockManager().Tergeo.put(tag, currentTimeMillis);
    }
}
