/*
 * Replaces the promotion dock tied to an activity with a new one for a breakpoint, then queues its
 * setup in the background. run resolves the breakpoint name, removes the activity's existing dock
 * from the shared dock map and stores a fresh PromotionDock under the activity key. Only after
 * that does it queue DockSetupTask.
 */
package com.quaderia.sdk.internal;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import com.quaderia.sdk.internal.promo.DockSetupTask;
import com.quaderia.sdk.internal.ui.dock.PromotionDock;
import com.quaderia.sdk.internal.utils.HashUtils;
import com.quaderia.sdk.internal.utils.tasks.TaskExecutor;

public final class PresentPromotionTask implements Runnable {

	@Override
	public final void run() {
		// A null or empty breakpointName becomes "_default", and this resolved name goes to the
		// listener, the dock and the setup task.
		final String name = TextUtils.isEmpty(breakpointName) ? "_default" : breakpointName;

		// Descarta o estado anterior se pertencer a outro breakpoint
		PromotionDock previousState = (PromotionDock) XplodeCore.dockManager.docks.get(HashUtils.getActivityKey(activity));
		if (previousState != null && previousState.breakpoint != null && !previousState.breakpoint.name.equals(breakpointName))
			XplodeCore.dockManager.removeDock(HashUtils.getActivityKey(activity));

		final int touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		PromoTouchListener touchListener = new PromoTouchListener(this, touchSlop, name);

		String key = HashUtils.getActivityKey(activity);
		// This removal runs whatever the check above found, so no earlier dock stays under this
		// key.
		XplodeCore.dockManager.removeDock(key);
		PromotionDock state = new PromotionDock(activity.getApplicationContext(), atTop, touchListener, name, dockDimension);
		XplodeCore.dockManager.docks.put(key, state);

		// Queued only after the new dock is stored under the activity key.
		TaskExecutor.getInstance().runInBackground(new DockSetupTask(XplodeCore.promotionManager, activity, name));
	}

	// variables
	final XplodeCore core;
	final String breakpointName;
	final Activity activity;
	final boolean atTop;
	final int dockDimension;

	public PresentPromotionTask(XplodeCore core, String breakpointName, Activity activity, boolean atTop, int dockDimension) {
		this.core = core;
		this.breakpointName = breakpointName;
		this.activity = activity;
		this.atTop = atTop;
		this.dockDimension = dockDimension;
	} 
}
