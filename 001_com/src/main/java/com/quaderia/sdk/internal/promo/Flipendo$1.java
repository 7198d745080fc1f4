package com.quaderia.sdk.internal.promo;

import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.promo.model.Breakpoint;

public final class Flipendo$1 implements Runnable {

	public Flipendo$1(Flipendo manager, Breakpoint breakpoint, long requestTime, boolean flag, String name) {
		this.manager = manager;
		this.breakpoint = breakpoint;
		this.requestTime = requestTime;
		this.flag = flag;
		this.name = name;
	}
	@Override
	public final void run() {
		// The breakpoint's fields are read when the runnable runs, not when it is constructed.
		// This variant has no describeContents argument.
		com.quaderia.sdk.internal.network.requests.PromotionClickRequest request = new com.quaderia.sdk.internal.network.requests.PromotionClickRequest(
				breakpoint.Orchideous, breakpoint.Flipendo,
				breakpoint.Lordeza, requestTime,
				flag, name);
		RequestQueue.getInstance().enqueue(request);
	}
	
	final Breakpoint breakpoint;
	final long requestTime;
	final boolean flag;
	final String name;
	final Flipendo manager;

}
