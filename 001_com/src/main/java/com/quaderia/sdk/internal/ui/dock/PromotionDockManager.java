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

  public final PromotionDock getDock(Activity paramActivity)
  {
    return (PromotionDock)this.docks.get(HashUtils.getActivityKey(paramActivity));
  }

  public final PromotionDock getDock(String paramString) {
    return (PromotionDock)this.docks.get(paramString);
  }

  public final void removeDock(String paramString) {
    // Dismiss before removing, because dismissDock looks the dock up in the map and would do
    // nothing once it is gone.
    dismissDock(paramString);
    this.docks.remove(paramString);
  }

  public final void dismissDock(String paramString) {
    PromotionDock localPromotionDock = (PromotionDock)this.docks.get(paramString);
    // Nothing to do for an unknown key or when Orchideous() returns null.
    if ((localPromotionDock == null) || (localPromotionDock.getView() == null)) {
      return;
    }
    localPromotionDock.laidOut = false;
    localPromotionDock.active = false;
    if (localPromotionDock.popup != null) {
      localPromotionDock.popup.dismiss();
    }
    if (localPromotionDock.snapshotPopup != null) {
      localPromotionDock.snapshotPopup.dismiss();
    }
  }

  public final void showDock(String paramString, int paramInt, boolean paramBoolean)
  {
    PromotionDock localPromotionDock = getDock(paramString);
    if (localPromotionDock == null) {
      return;
    }
    // The show time is recorded only on the first show of a hidden dock with a non-null
    // Orchideous() and the flag set; repeated calls record nothing.
    if ((localPromotionDock.getView() != null) && (!localPromotionDock.visible) && (paramBoolean)) {
      long l = System.currentTimeMillis();
      XplodeCore.getInstance();
      XplodeCore.getPromotionManager().reportPresentation(localPromotionDock.breakpoint, l, new HashSet());
      this.lastShown.put(paramString, Long.valueOf(l));
    }
    // Oppugno_2 marks the dock as shown, so a second show is a no-op until hide clears it.
    if (!localPromotionDock.visible) {
      localPromotionDock.visible = true;
      if ((localPromotionDock.views != null) && (localPromotionDock.views.root != null)) {
        localPromotionDock.animateShow(localPromotionDock.views.root, paramInt);
        return;
      }
      // No view yet: keep the orientation for when it is created
      localPromotionDock.showAnimation = paramInt;
    }
  }

  public final void hideDock(String paramString, int paramInt) {
    PromotionDock localPromotionDock = getDock(paramString);
    if (localPromotionDock == null) {
      return;
    }
    // The flag is cleared even when there is no view to animate.
    if (localPromotionDock.visible) {
      localPromotionDock.visible = false;
      if ((localPromotionDock.views != null) && (localPromotionDock.views.root != null)) {
        localPromotionDock.animateHide(localPromotionDock.views.root, paramInt);
      }
    }
  }

  public final void updateDock(Context paramContext, String paramString, Breakpoint paramBreakpoint, boolean paramBoolean)
  {
    PromotionDock localPromotionDock = getDock(paramString);
    if (localPromotionDock == null) {
      return;
    }
    Promotion localPromotion = paramBreakpoint.promotion;
    // setup must have stored a breakpoint first; otherwise the call is logged and ignored.
    if (localPromotionDock.breakpoint == null) {
      Logger.debug("Update was called before setup on a promotion dock.");
      return;
    }
    // The type cannot change on update; a mismatch is logged and the dock keeps its breakpoint.
    if (!localPromotionDock.breakpoint.promotion.getType().equals(localPromotion.getType())) {
      Logger.debug("A promotion of type " + localPromotionDock.breakpoint.promotion.getType()
          + " cannot be updated into a promotion of type " + localPromotion.getType());
      return;
    }
    if (localPromotion instanceof RecommendedAppsPromotion) {
      ((RecommendedAppsPromotion)localPromotion).copyReadStateFrom((RecommendedAppsPromotion)localPromotionDock.breakpoint.promotion);
      localPromotionDock.breakpoint = paramBreakpoint;
      localPromotionDock.updateBadge(paramBoolean);
    } else {
      localPromotionDock.breakpoint = paramBreakpoint;
      // Non-recommended-apps promotions hand the refresh to Flipendo.Lordeza() instead of
      // running it here.
      TaskExecutor.getInstance().runOnUiThread(new DockRefreshTask(localPromotionDock, paramContext, paramString));
    }
    // Runs for both branches, after Obliviate has been replaced.
    localPromotionDock.setPromotion(localPromotion);
  }
}
