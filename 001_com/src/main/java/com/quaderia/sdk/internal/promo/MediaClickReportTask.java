/*
 * Queues a click report for a media promotion, adding whether its video was presented to the
 * breakpoint, time, install and tracking data. Values are captured in the constructor. The
 * PromotionClickRequest is built and enqueued on the shared RequestQueue only when run executes,
 * on whichever thread runs it.
 */
package com.quaderia.sdk.internal.promo;

import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.network.requests.PromotionClickRequest;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.MediaPromotion;

public final class MediaClickReportTask implements Runnable {

	public MediaClickReportTask(PromotionManager manager, Breakpoint breakpoint, long presentedTime, boolean installed, String tracking, boolean videoPresented) {
		this.manager = manager;
		this.breakpoint = breakpoint;
		this.presentedTime = presentedTime;
		this.installed = installed;
		this.tracking = tracking;
		// This flag is the only value ClickReportTask does not carry.
		this.videoPresented = videoPresented;
	}
	@Override
	public final void run() {
		// The promotion must be a MediaPromotion, or this cast throws when the runnable runs.
		PromotionClickRequest request = new PromotionClickRequest(
				breakpoint.name, (MediaPromotion) breakpoint.promotion,
				breakpoint.fromCache, presentedTime,
				installed, tracking, videoPresented);
		RequestQueue.getInstance().enqueue(request);

	}
	
	final Breakpoint breakpoint;
	final long presentedTime;
	final boolean installed;
	final String tracking;
	final boolean videoPresented;
	final PromotionManager manager;

}
