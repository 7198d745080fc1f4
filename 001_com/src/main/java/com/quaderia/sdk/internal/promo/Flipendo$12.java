package com.quaderia.sdk.internal.promo;

import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.MediaPromotion;

public final class Flipendo$12 implements Runnable {

	public Flipendo$12(Flipendo manager, Breakpoint breakpoint, long requestTime, boolean flag, String name, boolean autoAdvance) {
		this.manager = manager;
		this.breakpoint = breakpoint;
		this.requestTime = requestTime;
		this.flag = flag;
		this.name = name;
		this.autoAdvance = autoAdvance;
	}
	@Override
	public final void run() {
		// The promotion must be a MediaPromotion, or this cast throws when the runnable runs.
		com.quaderia.sdk.internal.network.requests.PromotionClickRequest request = new com.quaderia.sdk.internal.network.requests.PromotionClickRequest(
				breakpoint.Orchideous, (MediaPromotion) breakpoint.Flipendo,
				breakpoint.Lordeza, requestTime,
				flag, name, autoAdvance);
		RequestQueue.getInstance().enqueue(request);

	}
	
	final Breakpoint breakpoint;
	final long requestTime;
	final boolean flag;
	final String name;
	final boolean autoAdvance;
	final Flipendo manager;

}
