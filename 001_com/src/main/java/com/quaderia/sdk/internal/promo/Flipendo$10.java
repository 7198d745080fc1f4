package com.quaderia.sdk.internal.promo;

import com.quaderia.sdk.internal.network.Tergeo;

import java.lang.ref.WeakReference;

public final class Flipendo$10 implements Runnable {

	public Flipendo$10(Flipendo manager, WeakReference activityRef, com.quaderia.sdk.internal.network.requests.Flipendo request) {
		this.manager = manager;
		this.activityRef = activityRef;
		this.request = request;
	}

	@Override
	public final void run() {
		// Locking on the manager makes the check-and-put atomic against other runnables that lock
		// it.
		synchronized (manager) {
			if (activityRef.get() == null) {
				return;
			}
			com.quaderia.sdk.internal.network.requests.Flipendo scheduled;
			// An entry under this key must be a Flipendo request, or the cast throws.
			if ((scheduled = (com.quaderia.sdk.internal.network.requests.Flipendo)
					manager.pendingRequests.get(request.Incarcerous())) != null) {
				com.quaderia.sdk.internal.log.Logger.debug("Request already scheduled. Load "
						+ "reason for request " + request.Incarcerous()
						+ " changed from " + scheduled.Ennervate + " to " +
						request.Ennervate);
				// A duplicate only updates the load reason; no second request is sent.
				scheduled.Ennervate = request.Ennervate;
				return;
			}
			Tergeo.Lordeza().Lordeza(request);
			manager.pendingRequests.put(request.Incarcerous(), request);
		}
	}

	final WeakReference activityRef;
	final com.quaderia.sdk.internal.network.requests.Flipendo request;
	final Flipendo manager;

}
