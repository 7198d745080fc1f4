/*
 * Runnable that, when run, builds a RecommendedAppsBadgeRequest from the key set given at
 * construction and enqueues it on the RequestQueue singleton.
 */
package com.quaderia.sdk.internal.promo;

import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.network.requests.RecommendedAppsBadgeRequest;

import java.util.Set;

public final class BadgeRequestTask implements Runnable {

	public BadgeRequestTask(PromotionManager manager, Set keys) {
		this.manager = manager;
		this.trackingIds = keys;
	}
	@Override
	public final void run() {
		RecommendedAppsBadgeRequest request = new RecommendedAppsBadgeRequest(trackingIds);
		RequestQueue.getInstance().enqueue(request);

	}
	
	final Set trackingIds;
	final PromotionManager manager;

}
