/*
 * Wraps Google Play Services calls for the advertising ID, the ad-tracking setting, GCM
 * registration and GCM message types. The two advertising methods first ask the shared state
 * whether services are available, then fetch the info through it. Most failures become fixed
 * marker strings or false. A VerifyError or IllegalStateException while reading the ID is rethrown
 * with setup instructions instead. The GCM methods skip the availability check.
 */
package com.quaderia.sdk.internal.utils.playservices;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quaderia.sdk.internal.log.Logger;

import java.io.IOException;

public final class PlayServices {

	/**
	 * Package-private and not final, so other code in this package can replace the state all
	 * methods share.
	 */
	static PlayServicesState state = new PlayServicesState();

	public static boolean isAvailable(final Context context) {
		return state.isAvailable(context);
	}

	public static String getAdvertisingId(final Context context) {
		if (!state.isAvailable(context)) {
			// Callers get a marker string rather than null when services are unavailable; the
			// repairable and not-available errors below return the same marker.
			return "ADVERTISING_ID_NOT_AVAILABLE";
		}
		try {
			Logger.debug("Requesting AdvertisingIdClient.Info...");
			AdvertisingIdClient.Info adInfo = state.fetchInfo(context);
			Logger.debug("AdInfo id " + adInfo.getId());
			return adInfo.getId();
		} catch (VerifyError e) {
			throw new RuntimeException(
					"Application does not have Google Play Services 4.0.30 or newer integrated. You MUST integrate Google Play Services 4.0.30 or newer for Sample SDK to work correctly!"
			);
		} catch (IllegalStateException e) {
			Logger.debug("Failed to get advertiser ID: " + e.getMessage());
			throw new IllegalStateException(
					"A required meta-data tag in your app's AndroidManifest.xml does not exist.  You must have the following declaration within the <application> element:     <meta-data android:name=\"com.google.android.gms.version\" android:value=\"4030500\" />\n"
			);
		} catch (IOException e) {
			// An I/O failure gets its own marker, so callers can tell it apart from
			// unavailability.
			return "ADVERTISING_ID_IO_ERROR";
		} catch (GooglePlayServicesRepairableException e) {
			return "ADVERTISING_ID_NOT_AVAILABLE";
		} catch (GooglePlayServicesNotAvailableException e) {
			Logger.debug("Google play services not available: " + GooglePlayServicesUtil.getErrorString(e.errorCode));
			return "ADVERTISING_ID_NOT_AVAILABLE";
		}
	}

	// True when the user allows ad tracking
	public static boolean isAdTrackingEnabled(final Context context) {
		if (!state.isAvailable(context)) {
			return false;
		}
		try {
			AdvertisingIdClient.Info adInfo = state.fetchInfo(context);
			// The library flag is true when the user limits tracking, so it is inverted.
			return !adInfo.isLimitAdTrackingEnabled();
		} catch (VerifyError e) {
			return false;
		} catch (IOException e) {
			return false;
		} catch (GooglePlayServicesRepairableException e) {
			return false;
		} catch (GooglePlayServicesNotAvailableException e) {
			return false;
		}
	}

	public static String registerGcm(final Context context, final String project) throws IOException {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		// The project is passed as the only sender ID; an IOException from register reaches the
		// caller.
		return gcm.register(new String[]{ project });
	}

	public static String getGcmMessageType(final Context context, final Intent intent) {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		return gcm.getMessageType(intent);
	}
}
