package com.quaderia.sdk.internal.Prior_Incantato.Levicorpus;

import com.quaderia.sdk.dependencies.Orchideous.Lordeza.Lordeza_2;
import com.quaderia.sdk.dependencies.Orchideous.Lordeza.Orchideous;

/**
 * At start, marks the dock animating and doubles the popup height. At end, it hands over to the
 * snapshot tasks, or clears animating when there is no popup.
 */
public final class DockShowListener extends Orchideous
{
    final com.quaderia.sdk.internal.Prior_Incantato.Levicorpus.Lordeza_2 dock;

    public DockShowListener(com.quaderia.sdk.internal.Prior_Incantato.Levicorpus.Lordeza_2 promotionDock)
    {
        dock = promotionDock;
    }

    @Override
    public final void Lordeza(Lordeza_2 animation)
    {
        super.Lordeza(animation);
        dock.animating = true;
        if (dock.popup != null)
        {
            dock.popup.update(dock.popup.getWidth(), dock.popup.getHeight() * 2);
        }
    }

    @Override
    public final void Orchideous(Lordeza_2 animation)
    {
        super.Orchideous(animation);
        if (dock.popup != null)
        {
            dock.scheduleSnapshot(dock.views.Lordeza);
        }
        else
        {
            dock.animating = false;
        }
    }
}
