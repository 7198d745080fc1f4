package com.quaderia.sdk.internal.ui.dock;

import android.view.View;

final class DismissRunnable
  implements Runnable
{
  final DockShrinkTask shrinkTask;

  DismissRunnable(DockShrinkTask shrinkTask)
  {
    this.shrinkTask = shrinkTask;
  }

  public final void run()
  {
    // Does nothing unless active is still set when this runs.
    if (!this.shrinkTask.snapshotTask.dock.active) {
      return;
    }
    this.shrinkTask.snapshotTask.dock.views.root.setVisibility(View.VISIBLE);
    // snapshotPopup is dismissed 200 ms after the view becomes visible again, and animating is
    // cleared just before.
    this.shrinkTask.snapshotTask.view.postDelayed(new Runnable()
    {
      public final void run()
      {
        DismissRunnable.this.shrinkTask.snapshotTask.dock.animating = false;
        DismissRunnable.this.shrinkTask.snapshotTask.dock.snapshotPopup.dismiss();
      }
    }
    , 200L);
  }
}
