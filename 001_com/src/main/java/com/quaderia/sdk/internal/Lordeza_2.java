package com.quaderia.sdk.internal;

import com.quaderia.sdk.XplodeListener;
import com.quaderia.sdk.dependencies.squareup.otto.Subscribe;
import com.quaderia.sdk.internal.events.Flipendo.Locomotor_Mortis;
import com.quaderia.sdk.internal.events.Flipendo.Reducio;
import com.quaderia.sdk.internal.events.Flipendo.Scruge;
import com.quaderia.sdk.internal.events.Flipendo.Tergeo;
import com.quaderia.sdk.internal.events.Orchideous;
import com.quaderia.sdk.internal.utils.tasks.Flipendo;

import java.util.ArrayList;
import java.util.List;

/**
 * Fans each event out to every registered listener. Each handler posts one Runnable per listener
 * through Flipendo.Lordeza().Orchideous, so listener code runs later and not under the list
 * lock.
 */
public final class Lordeza_2
{
	public Lordeza_2()
	{
		Incendio.Lordeza().register(this);
	}

	@Subscribe
	public final void onSDKInitialized(Orchideous.Orchideous_2 event)
	{
		// The lock is held only while posting. A listener added or removed afterwards does not
		// change what was already posted.
		synchronized (listeners)
		{
			for (final XplodeListener listener : listeners)
			Flipendo.Lordeza().Orchideous(new Runnable()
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
	public final void onSDKInitializationFailed(Orchideous.Lordeza_2 event)
	{
		synchronized (listeners)
		{
			for (final XplodeListener listener : listeners)
			Flipendo.Lordeza().Orchideous(new Runnable()
			{
				@Override
				public final void run()
				{
					listener.onSDKInitialized(false);
				}
			});
		}
	}

	@Subscribe
	public final void onPromotionLoadFailed(final Scruge failure)
	{
		synchronized (listeners)
		{
			for (final XplodeListener listener : listeners)
			Flipendo.Lordeza().Orchideous(new Runnable()
			{
				@Override
				public final void run()
				{
					// A load failure reaches listeners as a present failure, carrying both fields
					// of the failure event.
					listener.onPromotionPresentFailed(failure.Lordeza,
											            failure.Orchideous);
				}
			});
		}
	}

	@Subscribe
	public final void onPromotionLoadCancelled(final Reducio event)
	{
		synchronized (listeners)
		{
			for (final XplodeListener listener : listeners)
			Flipendo.Lordeza().Orchideous(new Runnable()
			{
				@Override
				public final void run()
				{
					listener.onPromotionPresentCancelled(event.Lordeza);
				}
			});
		}
	}

	@Subscribe
	public final void onPromotionClosed(final Tergeo event)
	{
		synchronized (listeners)
		{
			for (final XplodeListener listener : listeners)
			Flipendo.Lordeza().Orchideous(new Runnable()
			{
				@Override
				public final void run()
				{
					listener.onPromotionClosed(event.Lordeza);
				}
			});
		}
	}

	@Subscribe
	public final void onPromotionClicked(final com.quaderia.sdk.internal.events.Flipendo.Orchideous event)
	{
		synchronized (listeners)
		{
			for (final XplodeListener listener : listeners)
			Flipendo.Lordeza().Orchideous(new Runnable()
			{
				@Override
				public final void run()
				{
					listener.onPromotionClicked(event.Lordeza);
				}
			});
		}
	}

	@Subscribe
	public final void onVideoPlaybackFinished(final Locomotor_Mortis event)
	{
		synchronized (listeners)
		{
			for (final XplodeListener listener : listeners)
			Flipendo.Lordeza().Orchideous(new Runnable()
			{
				@Override
				public final void run()
				{
					listener.onVideoPlaybackFinished(event.Lordeza);
				}
			});
		}
	}

	/**
	 * Unlike the event handlers, this runs listener code on the caller's thread while holding the
	 * lock. The first listener returning false stops the loop, and later listeners are not asked.
	 * An empty list yields true.
	 */
	public final boolean Lordeza(String promotionId)
	{
		synchronized (listeners)
		{
			for (XplodeListener listener : listeners)
			if (!listener.onPromotionPresent(promotionId))
				return false;

			return true;
		}
	}

	/**
	 * Every read or change must hold the lock on this list, as the methods above do.
	 */
	final List<XplodeListener> listeners = new ArrayList<XplodeListener>();

	/**
	 * The same list as listeners, under the name Pack uses to add and remove listeners (locking
	 * it as well).
	 */
	final List<XplodeListener> Lordeza = listeners;
}
