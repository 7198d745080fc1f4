/*
 * Runnable that enqueues a LoadPromotionRequest unless a request under the same cache key is
 * already pending in the manager. In that case it only copies the new load reason onto the pending
 * request. It does nothing once the activity has been collected.
 */
package com.quaderia.sdk.internal.promo;

import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.network.requests.LoadPromotionRequest;

import java.lang.ref.WeakReference;

public final class LoadRequestTask implements Runnable {

	public LoadRequestTask(PromotionManager manager, WeakReference activityRef, LoadPromotionRequest request) {
		this.manager = manager;
		this.activityRef = activityRef;
		this.request = request;
	}

	@Override
	public final void run() {
		// Locking on the manager keeps two of these tasks for the same key from both missing the
		// lookup and enqueuing twice.
		synchronized (manager) {
			if (activityRef.get() == null) {
				return;
			}
			LoadPromotionRequest scheduled;
			// An entry under this key must be a LoadPromotionRequest instance, or the cast throws.
			if ((scheduled = (LoadPromotionRequest)
					manager.pendingRequests.get(request.getCacheKey())) != null) {
				Logger.debug("Request already scheduled. Load "
						+ "reason for request " + request.getCacheKey()
						+ " changed from " + scheduled.loadReason + " to " +
						request.loadReason);
				// Only the newest caller's load reason survives, and the queued request is reused
				// instead of a second one being sent.
				scheduled.loadReason = request.loadReason;
				return;
			}
			RequestQueue.getInstance().enqueue(request);
			manager.pendingRequests.put(request.getCacheKey(), request);
		}
	}

	final WeakReference activityRef;
	final LoadPromotionRequest request;
	final PromotionManager manager;

}
