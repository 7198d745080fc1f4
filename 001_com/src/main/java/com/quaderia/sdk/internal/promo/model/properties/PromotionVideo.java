/*
 * Holds a video's required URL with an optional size and duration, parsed from JSON and passed
 * through Android parcels field by field.
 */
package com.quaderia.sdk.internal.promo.model.properties;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionVideo implements Parcelable {

	public final String url;
	private final int width;
	private final int height;
	private final double duration;

	public PromotionVideo(final JSONObject jsonObject) throws JSONException {
		this.url = jsonObject.getString("url");
		// A missing width or height defaults to 0.
		this.width = jsonObject.optInt("width", 0);
		this.height = jsonObject.optInt("height", 0);
		// optDouble without a default returns NaN when "duration" is absent or not numeric. That
		// NaN is written to the parcel and read back unchanged.
		this.duration = jsonObject.optDouble("duration");
	}

	//--------- PARCELABLE CONTRACT
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel parcel, final int flags) {
		parcel.writeString(this.url);
		parcel.writeInt(this.width);
		parcel.writeInt(this.height);
		parcel.writeDouble(this.duration);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public Object createFromParcel(final Parcel parcel) {
			return new PromotionVideo(parcel);
		}

		@Override
		public Object[] newArray(final int size) {
			return new PromotionVideo[size];
		}
	};

	/**
	 * Reads url, width, height and duration in the order writeToParcel writes them.
	 */
	private PromotionVideo(final Parcel parcel) {
		this.url = parcel.readString();
		this.width = parcel.readInt();
		this.height = parcel.readInt();
		this.duration = parcel.readDouble();
	}
	//---------------------
}
