/*
 * Lazily looks up, once per instance, whether Google Play services is available and the
 * advertising-ID info, caching each under the instance lock so concurrent callers share one
 * lookup. Runtime exceptions from those calls become a boolean answer or checked exceptions.
 */
package com.quaderia.sdk.internal.utils.playservices;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

final class PlayServicesState {

	/**
	 * Null means not yet checked, giving three states.
	 */
	private Boolean playServicesAvailable = null;
	private AdvertisingIdClient.Info advertisingInfo = null;

	public synchronized final boolean isAvailable(final Context context) {
		try {
			if (playServicesAvailable == null) {
				int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
				playServicesAvailable = (result == ConnectionResult.SUCCESS);
			}
		} catch (NullPointerException e) {
			// Not cached, so the next call checks again.
			return false;
		} catch (SecurityException e) {
			// Reports available without caching the answer.
			return true;
		}
		return playServicesAvailable;
	}

	public synchronized final AdvertisingIdClient.Info fetchInfo(final Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		try {
			// After one successful fetch the cached Info is returned; a failed fetch leaves it
			// null so later calls retry.
			if (advertisingInfo == null) {
				advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			}
		} catch (NullPointerException e) {
			throw new GooglePlayServicesNotAvailableException(ConnectionResult.INTERNAL_ERROR);
		} catch (SecurityException e) {
			throw new IOException("Broken google play services due to READ_GSERVICES exception");
		}
		return advertisingInfo;
	}
}
