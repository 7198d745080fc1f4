/*
 * Pairs a text with its color, both required in the JSON, and copies them through Android parcels
 * in text-then-color order.
 */
package com.quaderia.sdk.internal.promo.model.properties;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionString implements Parcelable {

	public final String text;
	public final int color;

	public PromotionString(final JSONObject jsonObject) throws JSONException {
		this.text = jsonObject.getString("text");
		// Color.parseColor packs the color into an ARGB int, so "#80000000" gives 0x80000000. It
		// rejects unknown strings with IllegalArgumentException rather than JSONException.
		this.color = Color.parseColor(jsonObject.getString("color"));
	}

	//--------- PARCELABLE CONTRACT
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel parcel, final int flags) {
		parcel.writeString(this.text);
		parcel.writeInt(this.color);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public Object createFromParcel(final Parcel parcel) {
			return new PromotionString(parcel);
		}

		@Override
		public Object[] newArray(final int size) {
			return new PromotionString[size];
		}
	};

	/**
	 * The read order must match writeToParcel.
	 */
	private PromotionString(final Parcel parcel) {
		this.text = parcel.readString();
		this.color = parcel.readInt();
	}
	//---------------------
}
