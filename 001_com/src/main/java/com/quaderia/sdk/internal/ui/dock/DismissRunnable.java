package com.quaderia.sdk.internal.ui.dock;

import android.view.View;

final class DismissRunnable
  implements Runnable
{
  final DockShrinkTask holder;

  DismissRunnable(DockShrinkTask shrinkTask)
  {
    this.holder = shrinkTask;
  }

  public final void run()
  {
    // Does nothing unless active is still set when this runs.
    if (!this.holder.snapshotTask.dock.active) {
      return;
    }
    this.holder.snapshotTask.dock.views.root.setVisibility(View.VISIBLE);
    // snapshotPopup is dismissed 200 ms after the view becomes visible again, and animating is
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
