/*
 * Runnable that refreshes an activity's existing promotion dock with a newly loaded breakpoint,
 * passing the activity's key to the dock manager's updateDock. onPromotionLoaded posts it to the
 * UI thread for load reason 4.
 */
package com.quaderia.sdk.internal.promo;

import android.app.Activity;

import com.quaderia.sdk.internal.XplodeCore;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.utils.HashUtils;

final class DockUpdateTask implements Runnable {

	DockUpdateTask(PromotionManager manager, Activity activity, Breakpoint breakpoint) {
		this.manager = manager;
		this.activity = activity;
		this.breakpoint = breakpoint;
	}

	@Override
	public final void run() {
		XplodeCore.getInstance();
		XplodeCore.getDockManager().updateDock(activity,
				HashUtils.getActivityKey(activity), breakpoint, true);
	}

	final Activity activity;
	final Breakpoint breakpoint;
	final PromotionManager manager;

}
