package com.quaderia.sdk.internal.ui.dock;

import android.app.Activity;
import android.content.Context;

import com.quaderia.sdk.internal.XplodeCore;
import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.utils.HashUtils;
import com.quaderia.sdk.internal.utils.tasks.TaskExecutor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Holds the docks keyed by string; lastShown keeps, per key, the epoch milliseconds of the last
 * recorded show.
 */
public final class PromotionDockManager
{
  public Map docks = new HashMap();
  public Map freshShows = new HashMap();
  public Map lastShown = new HashMap();

  public final PromotionDock getDock(Activity activity)
  {
    return (PromotionDock)this.docks.get(HashUtils.getActivityKey(activity));
  }

  public final PromotionDock getDock(String key) {
    return (PromotionDock)this.docks.get(key);
  }

  public final void removeDock(String key) {
    // Dismiss before removing, because dismissDock looks the dock up in the map and would do
    // nothing once it is gone.
    dismissDock(key);
    this.docks.remove(key);
  }

  public final void dismissDock(String key) {
    PromotionDock dock = (PromotionDock)this.docks.get(key);
    // Nothing to do for an unknown key or when getView() returns null.
    if ((dock == null) || (dock.getView() == null)) {
      return;
    }
    dock.laidOut = false;
    dock.active = false;
    if (dock.popup != null) {
      dock.popup.dismiss();
    }
    if (dock.snapshotPopup != null) {
      dock.snapshotPopup.dismiss();
    }
  }

  public final void showDock(String key, int animation, boolean reportShow)
  {
    PromotionDock dock = getDock(key);
    if (dock == null) {
      return;
    }
    // The show time is recorded only on the first show of a hidden dock with a non-null
    // getView() and the flag set; repeated calls record nothing.
    if ((dock.getView() != null) && (!dock.visible) && (reportShow)) {
      long now = System.currentTimeMillis();
      XplodeCore.getInstance();
      XplodeCore.getPromotionManager().reportPresentation(dock.breakpoint, now, new HashSet());
      this.lastShown.put(key, Long.valueOf(now));
    }
    // visible marks the dock as shown, so a second show is a no-op until hide clears it.
    if (!dock.visible) {
      dock.visible = true;
      if ((dock.views != null) && (dock.views.root != null)) {
        dock.animateShow(dock.views.root, animation);
        return;
      }
      // No view yet: keep the animation for when it is created
      dock.showAnimation = animation;
    }
  }

  public final void hideDock(String key, int animation) {
    PromotionDock dock = getDock(key);
    if (dock == null) {
      return;
    }
    // The flag is cleared even when there is no view to animate.
    if (dock.visible) {
      dock.visible = false;
      if ((dock.views != null) && (dock.views.root != null)) {
        dock.animateHide(dock.views.root, animation);
      }
    }
  }

  public final void updateDock(Context context, String key, Breakpoint breakpoint, boolean animate)
  {
    PromotionDock dock = getDock(key);
    if (dock == null) {
      return;
    }
    Promotion promotion = breakpoint.promotion;
    // setup must have stored a breakpoint first; otherwise the call is logged and ignored.
    if (dock.breakpoint == null) {
      Logger.debug("Update was called before setup on a promotion dock.");
      return;
    }
    // The type cannot change on update; a mismatch is logged and the dock keeps its breakpoint.
    if (!dock.breakpoint.promotion.getType().equals(promotion.getType())) {
      Logger.debug("A promotion of type " + dock.breakpoint.promotion.getType()
          + " cannot be updated into a promotion of type " + promotion.getType());
      return;
    }
    if (promotion instanceof RecommendedAppsPromotion) {
      ((RecommendedAppsPromotion)promotion).copyReadStateFrom((RecommendedAppsPromotion)dock.breakpoint.promotion);
      dock.breakpoint = breakpoint;
      dock.updateBadge(animate);
    } else {
      dock.breakpoint = breakpoint;
      // Non-recommended-apps promotions hand the refresh to TaskExecutor.getInstance() instead of
      // running it here.
      TaskExecutor.getInstance().runOnUiThread(new DockRefreshTask(dock, context, key));
    }
    // Runs for both branches, after breakpoint has been replaced.
    dock.setPromotion(promotion);
  }
}
