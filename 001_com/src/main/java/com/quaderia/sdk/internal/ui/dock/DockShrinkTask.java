/*
 * Second step after DockSnapshotTask: if the dock is still active, it hides the live dock view,
 * halves the popup height that was doubled when the show began, and posts DismissRunnable 300 ms
 * later on the same handler.
 */
package com.quaderia.sdk.internal.ui.dock;

import android.view.View;

final class DockShrinkTask implements Runnable
{
    final DockSnapshotTask snapshotTask;

    DockShrinkTask(DockSnapshotTask snapshotTask)
    {
        this.snapshotTask = snapshotTask;
    }

    @Override
    public final void run()
    {
        if (!snapshotTask.dock.active)
        {
            return;
        }
        snapshotTask.dock.views.root.setVisibility(View.INVISIBLE);
        snapshotTask.dock.popup.update(snapshotTask.dock.popup.getWidth(), snapshotTask.dock.popup.getHeight() / 2);
        snapshotTask.handler.postDelayed(new DismissRunnable(this), 300L);
    }
}
