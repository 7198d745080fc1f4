package com.quaderia.sdk.internal.ui.dock;

final class DismissRunnable
  implements Runnable
{
  final DockShrinkTask holder;

  DismissRunnable(DockShrinkTask paramIncendio)
  {
    this.holder = paramIncendio;
  }

  public final void run()
  {
    // Does nothing unless Silencio_2 is still set when this runs.
    if (!this.holder.snapshotTask.dock.active) {
      return;
    }
    this.holder.snapshotTask.dock.views.root.setVisibility(0);
    // Protego is dismissed 200 ms after the view becomes visible again, and animating is
    // cleared just before.
    this.holder.snapshotTask.view.postDelayed(new Runnable()
    {
      public final void run()
      {
        DismissRunnable.this.holder.snapshotTask.dock.animating = false;
        DismissRunnable.this.holder.snapshotTask.dock.snapshotPopup.dismiss();
      }
    }
    , 200L);
  }
}
