/*
 * Turns a tap on a promotion view into a promotion request. onTouch records the down position,
 * then on up compares it with the up position against the slop. A tap inside the slop queues a
 * background task. That task looks up the dock breakpoint for the owner's activity and either
 * presents it or posts a failure event with NO_PROMOTION.
 */
package com.quaderia.sdk.internal;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.quaderia.sdk.PromotionPresentFailedReason;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.promo.PromotionManager;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.utils.UiUtils;
import com.quaderia.sdk.internal.utils.tasks.TaskExecutor;

final class PromoTouchListener
implements View.OnTouchListener
{
	/**
	 * Largest distance, as passed to UiUtils.isWithin, between the down and up positions for the
	 * gesture to count as a tap.
	 */
	final int touchSlop;
	final String breakpointName;
	final PresentPromotionTask owner;

	PromoTouchListener(PresentPromotionTask owner, int touchSlop, String breakpointName)
	{
		this.owner = owner;
		this.touchSlop = touchSlop;
		this.breakpointName = breakpointName;
	}

	/**
	 * Kept between calls, so each up is measured against the latest down this listener saw.
	 */
	private float downX;

	private float downY;

	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		// The handled actions are MotionEvent.ACTION_DOWN and ACTION_UP. Every other action, including move
		// and cancel, is ignored.
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_UP:

				// The up coordinates are compared with the stored down ones, and the distance
				// moved decides whether this is a tap.
				float upX = event.getX();
				float upY = event.getY();

				// only a tap within the touch slop opens the promotion
				if (UiUtils.isWithin(downX, upX, downY, upY, touchSlop))
				TaskExecutor.getInstance().runInBackground(new Runnable()
				{
					final PromoTouchListener touchListener;

					{
						touchListener = PromoTouchListener.this;
					}

					@Override
					public final void run()
					{
						// The breakpoint lookup and presentation run on the background task, not
						// on the touch thread.
						PromotionManager presenter = XplodeCore.getPromotionManager();
						Activity activity = touchListener.owner.activity;
						String breakpointName = touchListener.breakpointName;

						Breakpoint breakpoint = PromotionManager.findDockBreakpoint(activity,
								                                                        breakpointName);
						// A null result means no dock breakpoint matched the name, and that is
						// reported as NO_PROMOTION.
						if (breakpoint != null)
							presenter.presentPromotion(activity, breakpoint, true);

						else
							EventBus.getInstance()
			                        .post(new PromotionEvents.PromotionPresentFailedEvent(breakpointName,
							                                     PromotionPresentFailedReason.NO_PROMOTION));
					}
				});
			default: break;
		}

		// Returning true for every action keeps the view receiving the rest of the gesture,
		// including the ACTION_UP that triggers the request.
		return true;
	}

}
