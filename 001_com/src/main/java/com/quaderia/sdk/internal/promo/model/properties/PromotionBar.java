/*
 * Holds a bar's text, link and parsed color, built from JSON or restored from a parcel. All three
 * JSON keys are required, and getString throws JSONException for a missing one.
 */
package com.quaderia.sdk.internal.promo.model.properties;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionBar implements Parcelable {

	public final String text;
	private final String link;
	public final int color;

	public PromotionBar(final JSONObject jsonObject) throws JSONException {

		this.text = jsonObject.getString("text");
		this.link = jsonObject.getString("link");
		// Color.parseColor turns "#RRGGBB" or "#AARRGGBB" into a packed ARGB int, so "#FF0000"
		// becomes 0xFFFF0000. It throws IllegalArgumentException, not JSONException, for text it
		// cannot parse.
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
		parcel.writeString(this.link);
		parcel.writeInt(this.color);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public Object createFromParcel(final Parcel parcel) {
			return new PromotionBar(parcel);
		}

		@Override
		public Object[] newArray(final int size) {
			return new PromotionBar[size];
		}
	};

	/**
	 * Must read text, link and color in the same order writeToParcel writes them.
	 */
	public PromotionBar(final Parcel parcel) {
		this.text = parcel.readString();
		this.link = parcel.readString();
		this.color = parcel.readInt();
	}
	//---------------------
}
