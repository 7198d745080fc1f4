/*
 * Builds a settings record from a JSON string and carries it across Android parcels. The JSON
 * constructor reads five required keys and four optional ones. Any JSONException, from bad syntax
 * or a missing required key, becomes an IllegalArgumentException. writeToParcel and the private
 * parcel constructor must handle the same nine fields in the same order, because the parcel holds
 * no field names.
 */
package com.quaderia.sdk.internal.promo.model.properties;

import com.quaderia.sdk.internal.log.Logger;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BreakpointSettings implements Parcelable {

	public float frequency;
	public boolean cacheResources;
	public long cacheExpiration;
	public boolean reloadOnPresent;
	public boolean checkForContentHashMatchOnPresent;
	public boolean parentalGate;
	public String hash;
	public String tracking;
	public long dismissTimeoutMillis;

	public BreakpointSettings(final String json) {

		try {
			final JSONObject jsonObject = new JSONObject(json);

			// getString also accepts a JSON number as text, so both 0.5 and "0.5" give 0.5f. Text
			// that is not a float makes Float.valueOf throw NumberFormatException, which the catch
			// below does not intercept.
			this.frequency = Float.valueOf(jsonObject.getString("frequency"));
			this.cacheResources = jsonObject.getBoolean("cacheResources");
			this.cacheExpiration = jsonObject.getLong("cacheExpiration");
			this.reloadOnPresent = jsonObject.getBoolean("reloadOnPresent");
			this.checkForContentHashMatchOnPresent = jsonObject.getBoolean("checkForContentHashMatchOnPresent");
			// Optional keys fall back to false, the empty string or 0 when absent, so these lines
			// never throw.
			this.parentalGate = jsonObject.optBoolean("parentalGate");
			this.hash = jsonObject.optString("hash");
			this.tracking = jsonObject.optString("tracking");
			// The JSON value is in seconds: "dismissTimeout": 5 gives 5 * 1000 = 5000 ms, and a
			// missing key gives 0.
			this.dismissTimeoutMillis = jsonObject.optInt("dismissTimeout") * 1000; // second to millis
		} catch (final JSONException e) {
			Logger.debug("Exception when parsing JSON response: " + e.getMessage());
			// Callers see only this exception; the parser's own message goes to the debug log.
			throw new IllegalArgumentException("Response JSON is malformed!");
		}
	}

	//--------- PARCEL CONTRACT
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel parcel, final int flags) {
		parcel.writeFloat(this.frequency);
		// Booleans travel as a single byte, 1 or 0, and are read back as true for any nonzero
		// byte.
		parcel.writeByte((byte) (this.cacheResources ? 1 : 0));
		parcel.writeLong(this.cacheExpiration);
		parcel.writeByte((byte) (this.reloadOnPresent ? 1 : 0));
		parcel.writeByte((byte) (this.checkForContentHashMatchOnPresent ? 1 : 0));
		parcel.writeByte((byte) (this.parentalGate ? 1 : 0));
		parcel.writeString(this.hash);
		parcel.writeString(this.tracking);
		parcel.writeLong(this.dismissTimeoutMillis);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public Object createFromParcel(final Parcel parcel) {
			return new BreakpointSettings(parcel);
		}

		@Override
		public Object[] newArray(final int size) {
			return new BreakpointSettings[size];
		}
	};

	/**
	 * Reads in exactly the order writeToParcel writes; reordering either side shifts every later
	 * field.
	 */
	private BreakpointSettings(final Parcel parcel) {
		this.frequency = parcel.readFloat();
		this.cacheResources = parcel.readByte() != 0;
		this.cacheExpiration = parcel.readLong();
		this.reloadOnPresent = parcel.readByte() != 0;
		this.checkForContentHashMatchOnPresent = parcel.readByte() != 0;
		this.parentalGate = parcel.readByte() != 0;
		this.hash = parcel.readString();
		this.tracking = parcel.readString();
		this.dismissTimeoutMillis = parcel.readLong();
	}
	//---------------------
}
