/*
 * Applies a dock's current look to its views and records when that happened. Tablets get a rounded
 * background from setRoundedBackground and other devices a flat color. The title gets the text
 * color and text. The arrow's chevron is recolored and points up for a bottom dock and down for a
 * top one. The icon loads from the dock's image when there is one and is otherwise generated at
 * the dock height, and finally the time goes into the dock manager's lastShown map under dockKey.
 */
package com.quaderia.sdk.internal.ui.dock;

import android.content.Context;

import com.quaderia.sdk.internal.XplodeCore;
import com.quaderia.sdk.internal.ui.PromotionViews;
import com.quaderia.sdk.internal.utils.UiUtils;
import com.quaderia.sdk.internal.views.ChevronDrawable;

final class DockRefreshTask implements Runnable
{
    final Context context;
    final PromotionDock dock;
    final String dockKey;

    DockRefreshTask(PromotionDock promotionDock, Context context, String tag)
    {
        dock = promotionDock;
        this.context = context;
        this.dockKey = tag;
    }

    @Override
    public final void run()
    {
        if (UiUtils.isTablet(context))
        {
            dock.setRoundedBackground(dock.views.root, dock.backgroundColor);
        }
        else
        {
            dock.views.root.setBackgroundColor(dock.backgroundColor);
        }
        dock.views.title.setTextColor(dock.textColor);
        dock.views.title.setText(dock.title);
        // The arrow's background must be a ChevronDrawable or this cast throws; invalidateSelf
        // redraws it once its fields change.
        ChevronDrawable background = (ChevronDrawable) dock.views.arrow.getBackground();
        background.pointingUp = !dock.atTop;
        background.color = dock.textColor;
        background.invalidateSelf();
        if (dock.image != null)
        {
            PromotionDock.loadImage(context, dock.views.icon, dock.image);
        }
        else
        {
            dock.views.icon.setImageDrawable(PromotionViews.createIconDrawable(context, dock.heightDp));
        }
        // Store the refresh time under this tag
        long currentTimeMillis = System.currentTimeMillis();
        XplodeCore.getInstance();
        XplodeCore.getDockManager().lastShown.put(dockKey, currentTimeMillis);
    }
}
