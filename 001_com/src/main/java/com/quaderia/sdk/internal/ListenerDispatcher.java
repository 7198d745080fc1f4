/*
 * Turns bus events into calls on app listeners. The constructor registers the instance with the
 * EventBus singleton. After that, each @Subscribe method maps one event type to one listener
 * callback and passes the event's breakpoint, plus its reason for failures. Both initialization
 * events map to the same callback, with true or false. onPromotionPresent is the one synchronous
 * path: it asks listeners directly, on the caller's thread, and any one of them can veto. Every
 * reader of the shared listeners list locks on the list itself, so code that adds or removes
 * listeners must hold that lock.
 */
package com.quaderia.sdk.internal;

import com.quaderia.sdk.XplodeListener;
import com.quaderia.sdk.dependencies.squareup.otto.Subscribe;
import com.quaderia.sdk.internal.events.PromotionEvents.PromotionClosedEvent;
import com.quaderia.sdk.internal.events.PromotionEvents.PromotionPresentCancelledEvent;
import com.quaderia.sdk.internal.events.PromotionEvents.PromotionPresentFailedEvent;
import com.quaderia.sdk.internal.events.PromotionEvents.VideoFinishedEvent;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.events.SessionEvents;
import com.quaderia.sdk.internal.utils.tasks.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Fans each event out to every registered listener. Each handler posts one Runnable per listener
 * through TaskExecutor.getInstance().runOnUiThread, so listener code runs later and not under the list
 * lock.
 */
public final class ListenerDispatcher
{
	/**
	 * Field initializers run before this body, so listeners is already non-null when the bus can
	 * first call in.
	 */
	public ListenerDispatcher()
	{
		EventBus.getInstance().register(this);
	}

	@Subscribe
	public final void onSDKInitialized(SessionEvents.SdkInitializedEvent event)
	{
		synchronized (listeners)
		{
			// Each Runnable captures one listener. A listener removed after this loop still gets
			// the call already queued for it.
			for (final XplodeListener listener : listeners)
			TaskExecutor.getInstance().runOnUiThread(new Runnable()
			{
				@Override
				public final void run()
				{
					listener.onSDKInitialized(true);
				}
			});
		}
	}

	@Subscribe
	public final void onSDKInitializationFailed(SessionEvents.SdkInitializationFailedEvent event)
	{
		synchronized (listeners)
		{
			for (final XplodeListener listener : listeners)
			TaskExecutor.getInstance().runOnUiThread(new Runnable()
			{
				@Override
				public final void run()
				{
					// Failure uses the same callback as success, with false.
					listener.onSDKInitialized(false);
				}
			});
		}
	}

	@Subscribe
	public final void onPromotionLoadFailed(final PromotionPresentFailedEvent failure)
	{
		synchronized (listeners)
		{
			for (final XplodeListener listener : listeners)
			TaskExecutor.getInstance().runOnUiThread(new Runnable()
			{
				@Override
				public final void run()
				{
					// failure is final so the Runnable can read breakpoint and reason when it runs
					// later on the UI thread.
					listener.onPromotionPresentFailed(failure.breakpoint,
											            failure.reason);
				}
			});
		}
	}

	@Subscribe
	public final void onPromotionLoadCancelled(final PromotionPresentCancelledEvent event)
	{
		synchronized (listeners)
		{
			for (final XplodeListener listener : listeners)
			TaskExecutor.getInstance().runOnUiThread(new Runnable()
			{
				@Override
				public final void run()
				{
					listener.onPromotionPresentCancelled(event.breakpoint);
				}
			});
		}
	}

	@Subscribe
	public final void onPromotionClosed(final PromotionClosedEvent event)
	{
		synchronized (listeners)
		{
			for (final XplodeListener listener : listeners)
			TaskExecutor.getInstance().runOnUiThread(new Runnable()
			{
				@Override
				public final void run()
				{
					listener.onPromotionClosed(event.breakpoint);
				}
			});
		}
	}

	@Subscribe
	public final void onPromotionClicked(final PromotionEvents.PromotionClickedEvent event)
	{
		synchronized (listeners)
		{
			for (final XplodeListener listener : listeners)
			TaskExecutor.getInstance().runOnUiThread(new Runnable()
			{
				@Override
				public final void run()
				{
					listener.onPromotionClicked(event.breakpoint);
				}
			});
		}
	}

	@Subscribe
	public final void onVideoPlaybackFinished(final VideoFinishedEvent event)
	{
		synchronized (listeners)
		{
			for (final XplodeListener listener : listeners)
			TaskExecutor.getInstance().runOnUiThread(new Runnable()
			{
				@Override
				public final void run()
				{
					listener.onVideoPlaybackFinished(event.breakpoint);
				}
			});
		}
	}

	/**
	 * Asks listeners in list order and stops at the first that returns false, so later ones are
	 * not asked. With an empty list it returns true. Unlike the event handlers, this runs listener
	 * code on the caller's thread while holding the list lock.
	 */
	public final boolean onPromotionPresent(String breakpoint)
	{
		synchronized (listeners)
		{
			for (XplodeListener listener : listeners)
			if (!listener.onPromotionPresent(breakpoint))
				return false;

			return true;
		}
	}

	/**
	 * Guarded by its own monitor in every method above.
	 */
	final List<XplodeListener> listeners = new ArrayList<XplodeListener>();
}
