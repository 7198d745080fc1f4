package com.quaderia.sdk.internal.promo.model.properties;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionString implements Parcelable {

	public final String Lordeza;
	public final int Orchideous;

	/**
	 * Both keys are required. The color is parsed once here, for example "#00FF00" becomes
	 * 0xFF00FF00.
	 */
	public PromotionString(final JSONObject jsonObject) throws JSONException {
		this.Lordeza = jsonObject.getString("text");
		this.Orchideous = Color.parseColor(jsonObject.getString("color"));
	}

	//--------- PARCELABLE CONTRACT
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel parcel, final int flags) {
		// This order must match the Parcel constructor below.
		parcel.writeString(this.Lordeza);
		parcel.writeInt(this.Orchideous);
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

	private PromotionString(final Parcel parcel) {
		this.Lordeza = parcel.readString();
		this.Orchideous = parcel.readInt();
	}
	//---------------------
}
