package com.quaderia.sdk.internal.promo;

import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.network.requests.RecommendedAppsBadgeRequest;

import java.util.Set;

public final class BadgeRequestTask implements Runnable {

	public BadgeRequestTask(PromotionManager manager, Set keys) {
		this.manager = manager;
		this.keys = keys;
	}
	@Override
	public final void run() {
		// The key set is handed over as given, without filtering against pending requests.
		RecommendedAppsBadgeRequest request = new RecommendedAppsBadgeRequest(keys);
		RequestQueue.getInstance().enqueue(request);

	}
	
	final Set keys;
	final PromotionManager manager;

}
