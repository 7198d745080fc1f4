package com.quaderia.sdk.internal.utils.tasks;

import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.network.requests.MediaDownloadRequest;

import java.lang.ref.WeakReference;

/**
 * Queues the download of one media file of a promotion. Run on an executor; a failed download is
 * queued again through a new instance with a higher retry count.
 */
public final class EnqueueMediaDownloadTask implements Runnable {

	private final WeakReference contextRef;

	private final int retryCount;

	private final String breakpoint;

	private final String mediaUrl;

	/**
	 * The context is held weakly, as the download request holds it.
	 */
	public EnqueueMediaDownloadTask(WeakReference contextRef, int retryCount, String breakpoint, String mediaUrl) {
		this.contextRef = contextRef;
		this.retryCount = retryCount;
		this.breakpoint = breakpoint;
		this.mediaUrl = mediaUrl;
	}

	/**
	 * The enqueued event is posted before the request is queued, so the download is already known
	 * as pending when its loaded or failed event arrives.
	 */
	@Override
	public final void run() {
		MediaDownloadRequest request = new MediaDownloadRequest(contextRef, retryCount, breakpoint, mediaUrl);
		EventBus.getInstance().post(new PromotionEvents.MediaDownloadEnqueuedEvent(request));
		RequestQueue.getInstance().enqueue(request);
	}
}
