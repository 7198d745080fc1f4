package com.quaderia.sdk.internal.promo.model.properties;

import com.quaderia.sdk.internal.log.Logger;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BreakpointSettings implements Parcelable {

	public float Lordeza_5;
	public boolean Orchideous;
	public long Tergeo;
	public boolean Flipendo;
	public boolean Levicorpus;
	public boolean Prior_Incantato;
	public String Ennervate;
	public String Incarcerous;
	public long Incendio;

	public BreakpointSettings(final String json) {

		try {
			final JSONObject jsonObject = new JSONObject(json);

			// Reading the value as a string accepts both 0.5 and "0.5". Non-numeric text throws
			// NumberFormatException, which the catch below does not handle.
			this.Lordeza_5 = Float.valueOf(jsonObject.getString("frequency"));
			this.Orchideous = jsonObject.getBoolean("cacheResources");
			this.Tergeo = jsonObject.getLong("cacheExpiration");
			this.Flipendo = jsonObject.getBoolean("reloadOnPresent");
			this.Levicorpus = jsonObject.getBoolean("checkForContentHashMatchOnPresent");
			// The keys from here on are optional. A missing key gives false, an empty string or 0.
			this.Prior_Incantato = jsonObject.optBoolean("parentalGate");
			this.Ennervate = jsonObject.optString("hash");
			this.Incarcerous = jsonObject.optString("tracking");
			// The value arrives in seconds: 30 becomes 30000 ms, and a missing key gives 0.
			this.Incendio = jsonObject.optInt("dismissTimeout") * 1000; // second to millis
		} catch (final JSONException e) {
			// Missing required keys and malformed text reach this point. Callers see an unchecked
			// IllegalArgumentException.
			Logger.debug("Exception when parsing JSON response: " + e.getMessage());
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
		// The write order must match the read order in the Parcel constructor. Reordering either
		// side shifts every later field.
		parcel.writeFloat(this.Lordeza_5);
		// Each boolean is written as one byte, 1 or 0. The reader treats any nonzero byte as true.
		parcel.writeByte((byte) (this.Orchideous ? 1 : 0));
		parcel.writeLong(this.Tergeo);
		parcel.writeByte((byte) (this.Flipendo ? 1 : 0));
		parcel.writeByte((byte) (this.Levicorpus ? 1 : 0));
		parcel.writeByte((byte) (this.Prior_Incantato ? 1 : 0));
		parcel.writeString(this.Ennervate);
		parcel.writeString(this.Incarcerous);
		parcel.writeLong(this.Incendio);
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

	private BreakpointSettings(final Parcel parcel) {
		this.Lordeza_5 = parcel.readFloat();
		this.Orchideous = parcel.readByte() != 0;
		this.Tergeo = parcel.readLong();
		this.Flipendo = parcel.readByte() != 0;
		this.Levicorpus = parcel.readByte() != 0;
		this.Prior_Incantato = parcel.readByte() != 0;
		this.Ennervate = parcel.readString();
		this.Incarcerous = parcel.readString();
		this.Incendio = parcel.readLong();
	}
	//---------------------
}
