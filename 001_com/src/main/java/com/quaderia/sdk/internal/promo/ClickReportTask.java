/*
 * Queues a click report for a presented promotion. The constructor captures the breakpoint,
 * presentation time, install flag and tracking string. run builds a PromotionClickRequest from
 * these values and hands it to the shared RequestQueue.
 */
package com.quaderia.sdk.internal.promo;

import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.network.requests.PromotionClickRequest;
import com.quaderia.sdk.internal.promo.model.Breakpoint;

public final class ClickReportTask implements Runnable {

	/**
	 * Nothing here schedules run, so the caller picks the thread that builds and queues the
	 * request.
	 */
	public ClickReportTask(PromotionManager manager, Breakpoint breakpoint, long presentedTime, boolean installed, String tracking) {
		this.manager = manager;
		this.breakpoint = breakpoint;
		this.presentedTime = presentedTime;
		this.installed = installed;
		this.tracking = tracking;
	}
	@Override
	public final void run() {
		// The breakpoint's fields are read when the runnable runs, not when it is constructed.
		// This variant has no position argument.
		PromotionClickRequest request = new PromotionClickRequest(
				breakpoint.name, breakpoint.promotion,
				breakpoint.fromCache, presentedTime,
				installed, tracking);
		RequestQueue.getInstance().enqueue(request);
	}
	
	final Breakpoint breakpoint;
	final long presentedTime;
	final boolean installed;
	final String tracking;
	final PromotionManager manager;

}
