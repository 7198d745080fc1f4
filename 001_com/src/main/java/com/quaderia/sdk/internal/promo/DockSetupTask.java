/*
 * Decides how a dock is set up for one activity and breakpoint name. A breakpoint found on disk,
 * which may be one of the default ones, is handed to PromotionManager.setupDock. When none is
 * found, a load with reason 3 is started if promotions are not preloaded, and onPromotionLoaded
 * later calls setupDock with the result. Otherwise a NO_PROMOTION failure is posted on the
 * EventBus.
 */
package com.quaderia.sdk.internal.promo;

import android.app.Activity;

import com.quaderia.sdk.PromotionPresentFailedReason;
import com.quaderia.sdk.Xplode;
import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.XplodeCore;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.utils.HashUtils;

import java.util.HashMap;
import java.util.Map;

public final class DockSetupTask implements Runnable {

	public DockSetupTask(PromotionManager manager, Activity activity, String breakpointName) {
		this.manager = manager;
		this.activity = activity;
		this.breakpointName = breakpointName;
	}

	@Override
	public final void run() {
		// Falls back through "_default" and "_default_grid" before giving up.
		Breakpoint breakpoint = PromotionManager.findDockBreakpoint(activity,
				breakpointName);
		XplodeCore.getInstance();
		Map docksEnabled = XplodeCore.getDockManager().freshShows;
		String activityKey = HashUtils.getActivityKey(activity);
		// The freshShows key is the activity key joined directly with the requested name. This is
		// the scheme setupDock uses, even when a default breakpoint was found instead.
		if (breakpoint != null && docksEnabled.containsKey(activityKey + breakpointName)
				&& !(Boolean) docksEnabled.get(activityKey + breakpointName)) {
			manager.setupDock(breakpoint, activity);
			return;
		}
		if (breakpoint != null) {
			manager.setupDock(breakpoint, activity);
			return;
		}
		// A miss triggers a dock load with reason 3 only when promotions are not preloaded on
		// launch. With preloading on, it is reported as NO_PROMOTION.
		if (!Xplode.isPreloadPromotionsOnLaunch()) {
			Logger.verbose("Loading dock promotion ["
					+ breakpointName + "] ...");
			// Maps breakpoint name to load reason. loadBreakpoints drops the entry if a pending
			// request already covers this name.
			Map breakpoints = new HashMap();
			breakpoints.put(breakpointName, 3);
			manager.loadBreakpoints(activity, breakpoints);
			return;
		}
		EventBus.getInstance().post(
				new PromotionEvents.PromotionPresentFailedEvent(breakpointName,
						PromotionPresentFailedReason.NO_PROMOTION));
	}

	final Activity activity;
	final String breakpointName;
	final PromotionManager manager;

}
