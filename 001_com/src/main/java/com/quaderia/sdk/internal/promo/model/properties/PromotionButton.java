/*
 * Holds a button's label together with its text and background colors, parsed from JSON and copied
 * through Android parcels field by field.
 */
package com.quaderia.sdk.internal.promo.model.properties;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionButton implements Parcelable {

	public final String text;
	public final int color;
	public final int backgroundColor;

	public PromotionButton(final JSONObject jsonObject) throws JSONException {
		this.text = jsonObject.getString("text");
		// Both color keys are required and go through Color.parseColor, so "#00FF00" yields
		// 0xFF00FF00. An unparseable string throws IllegalArgumentException instead of
		// JSONException, which the constructor's throws clause does not cover.
		this.color = Color.parseColor(jsonObject.getString("color"));
		this.backgroundColor = Color.parseColor(jsonObject.getString("backgroundColor"));
	}

	/**
	 * Field order here matches writeToParcel: text, then color, then backgroundColor.
	 */
	private PromotionButton(final Parcel parcel) {
		this.text = parcel.readString();
		this.color = parcel.readInt();
		this.backgroundColor = parcel.readInt();
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(this.text);
		dest.writeInt(this.color);
		dest.writeInt(this.backgroundColor);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public Object createFromParcel(final Parcel parcel) {
			return new PromotionButton(parcel);
		}

		@Override
		public Object[] newArray(final int size) {
			return new PromotionButton[size];
		}
	};
}
