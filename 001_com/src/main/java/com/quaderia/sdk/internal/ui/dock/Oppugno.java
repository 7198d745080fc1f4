package com.quaderia.sdk.internal.ui.dock;

import android.app.Activity;
import android.content.Context;

import com.quaderia.sdk.internal.XplodeCore;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.utils.Protego;
import com.quaderia.sdk.internal.utils.tasks.Flipendo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Holds the docks keyed by string; lastShown keeps, per key, the epoch milliseconds of the last
 * recorded show.
 */
public final class Oppugno
{
  public Map Lordeza_5 = new HashMap();
  public Map Orchideous = new HashMap();
  public Map Tergeo = new HashMap();

  public final Lordeza_2 Lordeza(Activity paramActivity)
  {
    return (Lordeza_2)this.Lordeza_5.get(Protego.Lordeza(paramActivity));
  }

  public final Lordeza_2 Lordeza(String paramString) {
    return (Lordeza_2)this.Lordeza_5.get(paramString);
  }

  public final void Orchideous(String paramString) {
    // Dismiss before removing, because dismissDock looks the dock up in the map and would do
    // nothing once it is gone.
    Tergeo(paramString);
    this.Lordeza_5.remove(paramString);
  }

  public final void Tergeo(String paramString) {
    Lordeza_2 localPromotionDock = (Lordeza_2)this.Lordeza_5.get(paramString);
    // Nothing to do for an unknown key or when Orchideous() returns null.
    if ((localPromotionDock == null) || (localPromotionDock.Orchideous() == null)) {
      return;
    }
    localPromotionDock.Pack_2 = false;
    localPromotionDock.Silencio_2 = false;
    if (localPromotionDock.popup != null) {
      localPromotionDock.popup.dismiss();
    }
    if (localPromotionDock.Protego != null) {
      localPromotionDock.Protego.dismiss();
    }
  }

  public final void Lordeza(String paramString, int paramInt, boolean paramBoolean)
  {
    Lordeza_2 localPromotionDock = Lordeza(paramString);
    if (localPromotionDock == null) {
      return;
    }
    // The show time is recorded only on the first show of a hidden dock with a non-null
    // Orchideous() and the flag set; repeated calls record nothing.
    if ((localPromotionDock.Orchideous() != null) && (!localPromotionDock.Oppugno_2) && (paramBoolean)) {
      long l = System.currentTimeMillis();
      XplodeCore.getInstance();
      XplodeCore.getPromotionManager().Lordeza(localPromotionDock.Obliviate, l, new HashSet());
      this.Tergeo.put(paramString, Long.valueOf(l));
    }
    // Oppugno_2 marks the dock as shown, so a second show is a no-op until hide clears it.
    if (!localPromotionDock.Oppugno_2) {
      localPromotionDock.Oppugno_2 = true;
      if ((localPromotionDock.views != null) && (localPromotionDock.views.Lordeza != null)) {
        localPromotionDock.animateShow(localPromotionDock.views.Lordeza, paramInt);
        return;
      }
      // No view yet: keep the orientation for when it is created
      localPromotionDock.showAnimation = paramInt;
    }
  }

  public final void Lordeza(String paramString, int paramInt) {
    Lordeza_2 localPromotionDock = Lordeza(paramString);
    if (localPromotionDock == null) {
      return;
    }
    // The flag is cleared even when there is no view to animate.
    if (localPromotionDock.Oppugno_2) {
      localPromotionDock.Oppugno_2 = false;
      if ((localPromotionDock.views != null) && (localPromotionDock.views.Lordeza != null)) {
        localPromotionDock.animateHide(localPromotionDock.views.Lordeza, paramInt);
      }
    }
  }

  public final void Lordeza(Context paramContext, String paramString, Breakpoint paramBreakpoint, boolean paramBoolean)
  {
    Lordeza_2 localPromotionDock = Lordeza(paramString);
    if (localPromotionDock == null) {
      return;
    }
    Promotion localPromotion = paramBreakpoint.Flipendo;
    // setup must have stored a breakpoint first; otherwise the call is logged and ignored.
    if (localPromotionDock.Obliviate == null) {
      com.quaderia.sdk.internal.log.Logger.debug("Update was called before setup on a promotion dock.");
      return;
    }
    // The type cannot change on update; a mismatch is logged and the dock keeps its breakpoint.
    if (!localPromotionDock.Obliviate.Flipendo.Orchideous().equals(localPromotion.Orchideous())) {
      com.quaderia.sdk.internal.log.Logger.debug("A promotion of type " + localPromotionDock.Obliviate.Flipendo.Orchideous()
          + " cannot be updated into a promotion of type " + localPromotion.Orchideous());
      return;
    }
    if (localPromotion instanceof RecommendedAppsPromotion) {
      ((RecommendedAppsPromotion)localPromotion).Lordeza((RecommendedAppsPromotion)localPromotionDock.Obliviate.Flipendo);
      localPromotionDock.Obliviate = paramBreakpoint;
      localPromotionDock.Lordeza(paramBoolean);
    } else {
      localPromotionDock.Obliviate = paramBreakpoint;
      // Non-recommended-apps promotions hand the refresh to Flipendo.Lordeza() instead of
      // running it here.
      Flipendo.Lordeza().Orchideous(new DockRefreshTask(localPromotionDock, paramContext, paramString));
    }
    // Runs for both branches, after Obliviate has been replaced.
    localPromotionDock.Lordeza(localPromotion);
  }
}
