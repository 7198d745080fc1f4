package com.quaderia.sdk.internal.ui.dock;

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
        // The chain stops once the dock is inactive. Otherwise it hides the real view behind the
        // copy and halves the height doubled at show start.
        if (!snapshotTask.dock.active)
        {
            return;
        }
        snapshotTask.dock.views.root.setVisibility(4);
        snapshotTask.dock.popup.update(snapshotTask.dock.popup.getWidth(), snapshotTask.dock.popup.getHeight() / 2);
        snapshotTask.handler.postDelayed(new DismissRunnable(this), 300L);
    }
}
