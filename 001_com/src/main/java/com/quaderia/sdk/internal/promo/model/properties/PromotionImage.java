/*
 * Describes an image by its required URL plus an optional "params" object whose entries fill the
 * remaining fields. The hasParams flag records whether that object was present, and it travels
 * through the parcel with the other fields.
 */
package com.quaderia.sdk.internal.promo.model.properties;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionImage implements Parcelable {

	public final String url;
	public String out;
	public String key;
	public String version;
	public int thumb;
	public int fill;
	public int fit;
	public int blur;
	public int quality;
	public boolean recommendedApp;
	public boolean hasParams;

	/**
	 * The JSON constructor starts this map empty, and nothing in this class adds entries.
	 */
	public Map extras;

	public PromotionImage(final JSONObject jsonObject) throws JSONException {
		this.extras = new HashMap();
		this.url = jsonObject.getString("url");

		this.hasParams = jsonObject.has("params");

		// Without "params" the strings stay null and the numbers 0 or false. With it, each absent
		// entry becomes "" or 0 through the opt getters, so a null key means there was no params
		// object.
		if (this.hasParams) {
			// A "params" value that is not a JSON object makes getJSONObject throw JSONException.
			final JSONObject jsonParams = jsonObject.getJSONObject("params");

			this.key = jsonParams.optString("key");
			this.thumb = jsonParams.optInt("thumb");
			this.fill = jsonParams.optInt("fill");
			this.fit = jsonParams.optInt("fit");
			// Here and below, short JSON keys feed longer field names: "recapp", "q" and "v".
			this.recommendedApp = jsonParams.optBoolean("recapp");
			this.blur = jsonParams.optInt("blur");
			this.out = jsonParams.optString("out");
			this.quality = jsonParams.optInt("q");
			this.version = jsonParams.optString("v");
		}
	}

	/**
	 * Reads the four strings first, then the five ints, then the two flag bytes, matching
	 * writeToParcel. A null string written by writeString reads back as null.
	 */
	private PromotionImage(final Parcel parcel) {
		this.url = parcel.readString();
		this.out = parcel.readString();
		this.key = parcel.readString();
		this.version = parcel.readString();
		this.thumb = parcel.readInt();
		this.fill = parcel.readInt();
		this.fit = parcel.readInt();
		this.blur = parcel.readInt();
		this.quality = parcel.readInt();
		this.recommendedApp = parcel.readByte() != 0;
		this.hasParams = parcel.readByte() != 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(this.url);
		dest.writeString(this.out);
		dest.writeString(this.key);
		dest.writeString(this.version);
		dest.writeInt(this.thumb);
		dest.writeInt(this.fill);
		dest.writeInt(this.fit);
		dest.writeInt(this.blur);
		dest.writeInt(this.quality);
		dest.writeByte((byte) (this.recommendedApp ? 1 : 0));
		dest.writeByte((byte) (this.hasParams ? 1 : 0));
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
