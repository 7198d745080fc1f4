/*
 * Provides the current session. A cached one is reused until it has sat idle for two minutes;
 * otherwise one is restored or created from preferences. On each rebuild it fetches advertising
 * data and saves a changed advertising ID. It then either sends an app-start request and stores
 * the install ID it returns, or marks the request queue ready. getSession and loadOrCreateSession
 * synchronize on the same instance, so one thread builds while others wait. A failed start clears
 * the cache and returns null, so the next call tries again.
 */
package com.quaderia.sdk.internal;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.text.TextUtils;
import com.quaderia.sdk.internal.log.Logger;

import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.network.requests.AppStartTask;
import com.quaderia.sdk.internal.utils.AppCredentials;
import com.quaderia.sdk.internal.utils.DeviceHelper;
import com.quaderia.sdk.internal.utils.HashUtils;
import com.quaderia.sdk.internal.utils.playservices.PlayServices;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public final class SessionManager
{
	/**
	 * Null before the first successful getSession and after any failed start.
	 */
	private Session cachedSession;

	// keeps the cached session even after the eviction time has passed
	public boolean keepSessionAlive;

	/**
	 * Example: last use at t=0 and a call at t=130000 gives 0+120000 < 130000, so the session is
	 * rebuilt unless keepSessionAlive is set. At t=100000 it is reused and its time refreshed.
	 */
	@TargetApi(9)
	public final synchronized Session getSession()
	{
		final long now = System.currentTimeMillis();

		if ((cachedSession == null) ||
		    ((cachedSession.lastUsedMillis + SESSION_EVICTION_TIME_MILLIS < now) && !keepSessionAlive))
		{
			cachedSession = loadOrCreateSession();

			Session session = cachedSession;

			// fetch advertiser ID
			String advertiserId = PlayServices.getAdvertisingId(XplodeCore.appContext);
			boolean adTrackingEnabled = PlayServices.isAdTrackingEnabled(XplodeCore.appContext);

			// Both marker strings leave the session without an ID and with tracking enabled false.
			// Only a real ID keeps the fetched tracking flag.
			if (advertiserId.equals("ADVERTISING_ID_IO_ERROR"))
			{
				session.setAdvertisingInfo(null, false);

				Logger.debug("Failed to fetch AdvertiserIdInfo.");
			}
			else if (advertiserId.equals("ADVERTISING_ID_NOT_AVAILABLE"))
				session.setAdvertisingInfo(null, false);

			else
				session.setAdvertisingInfo(advertiserId,
							                 adTrackingEnabled);

			// check if it's the same as stored advertiser ID
			boolean advertisingIdChanged = false;
			String advertisingId = cachedSession.advertisingId;
			SharedPreferences preferences = SdkPreferences.get(XplodeCore.appContext);
			String storedAdvertisingId = preferences.getString(ADVERTISING_ID_KEY,
									                                             null);
			// Only a nonempty fetched ID counts. Fetched "abc" with nothing stored, or with "xyz"
			// stored, marks a change and saves "abc". A null fetched ID never marks a change.
			if (!TextUtils.isEmpty(advertisingId) &&
					(TextUtils.isEmpty(storedAdvertisingId) || !advertisingId.equals(storedAdvertisingId)))
			{
				advertisingIdChanged = true;

				// store to preferences
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(ADVERTISING_ID_KEY, advertisingId);
				editor.apply();
			}

			boolean success = true; // status of establishing new session

			// The request is sent for a new session, when AppCredentials.getInstance().getInstallId() is
			// null, or when the ID changed. Otherwise only RequestQueue.getInstance().markReady() is
			// called.
			if (session.isNew ||
					(AppCredentials.getInstance().getInstallId() == null) ||
					advertisingIdChanged)
			{
				boolean useAdvertisingId = session.limitTracking;
				String sessionId = session.sessionId;

				String androidIdHash = null;
				// The Android ID hash is computed only when PlayServices.isAvailable returns false,
				// and stays null otherwise.
				if (!PlayServices.isAvailable(XplodeCore.appContext))
					androidIdHash = DeviceHelper.getInstance().getDeviceId(XplodeCore.appContext);


				String cacheHash = preferences.getString(CACHE_HASH_KEY, null);


				AppStartTask request =
						new AppStartTask(advertisingId,
													            useAdvertisingId,
													            androidIdHash,
													            sessionId,
													            DeviceHelper.getInstance().isRooted(),
													            cacheHash);
				RequestQueue.getInstance().enqueue(request);

				// The result is read right after enqueue and cast to the install ID string; null
				// counts as a failed start.
				String idid = (String) request.getResult();

				// commit writes before returning. The request's cache hash and flush flag are
				// saved even when the start failed.
				SdkPreferences.get(XplodeCore.appContext).edit().putString(CACHE_HASH_KEY,
									                                 request.cacheHash)
	                  .putBoolean(CACHE_FLUSH_KEY,
			                          request.cacheFlush).commit();

				if (idid == null)
				{
					Logger.debug("Failed to establish valid session. IDID was null");

					success = false;
				}
				else
					AppCredentials.getInstance().setInstallId(idid);

			}
			else
				RequestQueue.getInstance().markReady();

			if (!success)
			{
				cachedSession = null;

				return null;
			}
		}
		else
		{
			// Refreshes both the in-memory and the stored timestamp on each reuse, so a restart
			// within the window restores the same session ID.
			cachedSession.lastUsedMillis = System.currentTimeMillis();
			SdkPreferences.get(XplodeCore.appContext).edit().putLong(LAST_SESSION_TIMESTAMP_KEY,
								                                   cachedSession.lastUsedMillis).apply();
		}

		return cachedSession;
	}

	/**
	 * Clears the cache first. The stored ID is restored only if both ID and timestamp exist and
	 * the timestamp lies within 120000 ms of now on either side; Math.abs also accepts a stored
	 * time in the future. Otherwise a new ID is generated and stored. In both cases the timestamp
	 * is rewritten to now.
	 */
	private synchronized Session loadOrCreateSession()
	{
		cachedSession = null;

		SharedPreferences preferences = SdkPreferences.get(XplodeCore.appContext);
		long previousSessionTimestampMillis = preferences.getLong(LAST_SESSION_TIMESTAMP_KEY,
				         0);

		String previousSessionId = preferences.getString(LAST_SESSION_ID_KEY,
                null);

		long now = System.currentTimeMillis();
		SharedPreferences.Editor preferencesEditor = preferences.edit();

		preferencesEditor.putLong(LAST_SESSION_TIMESTAMP_KEY, now);

		Session session;

		// Example: stored at 1000 and now 100000 differ by 99000, which is at most 120000, so the
		// old ID is reused with isNew false.
		if (previousSessionId != null &&
				previousSessionTimestampMillis != 0 &&
				Math.abs(now - previousSessionTimestampMillis) <= SESSION_EVICTION_TIME_MILLIS)
		{
			session = new Session(previousSessionId, false);
		}
		else
		{
			// generate a new session id
			Logger.debug(
			String.format(
			"Previous session time %d expired, starting new session...",
			previousSessionTimestampMillis));

			final String newSessionId = generateSessionId();

			session = new Session(newSessionId, true);

			preferencesEditor.putString(LAST_SESSION_ID_KEY, session.sessionId);
		}

		preferencesEditor.apply();

		return session;
	}

	/**
	 * Builds 16 bytes and hex-encodes them with HashUtils.toHex. The first 8 are the leading
	 * digest bytes of an MD5 over the current time's 8 bytes, or random bytes if MD5 is
	 * unavailable. The last 8 are always random.
	 */
	private static String generateSessionId()
	{
		ByteBuffer b = ByteBuffer.allocate(16);

		// write MD5 of timestamp and random data
		try
		{
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");

			b.putLong(System.currentTimeMillis());
			messageDigest.update(b.array(), 0, 8);
			// rewind sets the position back to 0, so the digest bytes overwrite the timestamp
			// instead of following it.
			b.rewind();
			b.put(messageDigest.digest(), 0, 8);
		}
		catch (NoSuchAlgorithmException e)
		{
			b.put(randomBytes());
		}

		// write random bytes
		b.put(randomBytes());

		String sessionId = HashUtils.toHex(b.array());

		Logger.debug("Generated new session ID: " + sessionId);

		return sessionId;
	}

	private static byte[] randomBytes()
	{
		byte[] randomBytes = new byte[8];

		SessionManager.random.nextBytes(randomBytes);

		return randomBytes;
	}

	/**
	 * One SecureRandom shared by all ID generation.
	 */
	private static final Random random = new SecureRandom();

	private static final String ADVERTISING_ID_KEY = "idfa";

	private static final String LAST_SESSION_TIMESTAMP_KEY = "lsts";

	private static final String LAST_SESSION_ID_KEY = "lsid";
	private static final String CACHE_HASH_KEY = "cache_hash";
	private static final String CACHE_FLUSH_KEY = "cache_flush";

	/**
	 * Two minutes. Used both for evicting the idle cached session and for deciding whether the
	 * stored session can be restored.
	 */
	private static final long SESSION_EVICTION_TIME_MILLIS = 120000L;
}
