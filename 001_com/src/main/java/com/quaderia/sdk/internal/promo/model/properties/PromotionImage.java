package com.quaderia.sdk.internal.promo.model.properties;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionImage implements Parcelable {

	public final String Lordeza;
	public String out;
	public String Tergeo;
	public String Flipendo;
	public int thumb;
	public int fill;
	public int fit;
	public int blur;
	public int Incendio;
	public boolean Reducio;
	public boolean Silencio;

	public Map extras;

	public PromotionImage(final JSONObject jsonObject) throws JSONException {
		// extras is not written to the Parcel, so an instance read back from one has extras set to
		// null.
		this.extras = new HashMap();
		this.Lordeza = jsonObject.getString("url");

		// Without "params", the fields below keep their Java defaults: null strings, 0 and false.
		// With it, a missing key gives an empty string, 0 or false, so null versus "" shows
		// whether params were sent.
		this.Silencio = jsonObject.has("params");

		if (this.Silencio) {
			// This throws JSONException if "params" is present but is not an object, for example a
			// JSON null.
			final JSONObject jsonParams = jsonObject.getJSONObject("params");

			this.Tergeo = jsonParams.optString("key");
			this.thumb = jsonParams.optInt("thumb");
			this.fill = jsonParams.optInt("fill");
			this.fit = jsonParams.optInt("fit");
			this.Reducio = jsonParams.optBoolean("recapp");
			this.blur = jsonParams.optInt("blur");
			this.out = jsonParams.optString("out");
			this.Incendio = jsonParams.optInt("q");
			this.Flipendo = jsonParams.optString("v");
		}
	}

	private PromotionImage(final Parcel parcel) {
		this.Lordeza = parcel.readString();
		this.out = parcel.readString();
		this.Tergeo = parcel.readString();
		this.Flipendo = parcel.readString();
		this.thumb = parcel.readInt();
		this.fill = parcel.readInt();
		this.fit = parcel.readInt();
		this.blur = parcel.readInt();
		this.Incendio = parcel.readInt();
		this.Reducio = parcel.readByte() != 0;
		this.Silencio = parcel.readByte() != 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// The order must match the Parcel constructor. The string fields may be null here, and a
		// null is read back as null.
		dest.writeString(this.Lordeza);
		dest.writeString(this.out);
		dest.writeString(this.Tergeo);
		dest.writeString(this.Flipendo);
		dest.writeInt(this.thumb);
		dest.writeInt(this.fill);
		dest.writeInt(this.fit);
		dest.writeInt(this.blur);
		dest.writeInt(this.Incendio);
		dest.writeByte((byte) (this.Reducio ? 1 : 0));
		dest.writeByte((byte) (this.Silencio ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public Object createFromParcel(final Parcel parcel) {
			return new PromotionImage(parcel);
		}

		@Override
		public Object[] newArray(final int size) {
			return new PromotionImage[size];
		}
	};
}
