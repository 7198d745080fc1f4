package com.quaderia.sdk.internal.promo;

import com.quaderia.sdk.internal.network.requests.RecommendedAppsBadgeRequest;
import com.quaderia.sdk.internal.network.RequestQueue;

import java.util.Set;

public final class Flipendo$3 implements Runnable {

	public Flipendo$3(Flipendo manager, Set keys) {
		this.manager = manager;
		this.keys = keys;
	}
	@Override
	public final void run() {
		// The key set is handed over as given, without filtering against pending requests.
		RecommendedAppsBadgeRequest incarcerous = new RecommendedAppsBadgeRequest(keys);
		RequestQueue.getInstance().enqueue(incarcerous);

	}
	
	final Set keys;
	final Flipendo manager;

}
