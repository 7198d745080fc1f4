package com.quaderia.sdk.internal.promo.model.properties;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Target implements Parcelable {

	public final String type;
	public final String Orchideous;
	public final String Tergeo;
	public String Flipendo;
	public final String Levicorpus;
	public final boolean sponsored;
	public final String Prior_Incantato;

	/**
	 * Every key is optional. A missing string becomes "" and sponsored becomes false, so type is
	 * never null here.
	 */
	public Target(final JSONObject jsonObject) {

		this.type = jsonObject.optString("type");
		this.Orchideous = jsonObject.optString("appNativeId");
		this.Tergeo = jsonObject.optString("link");
		this.Flipendo = jsonObject.optString("invokeLink");
		this.Levicorpus = jsonObject.optString("tracking");
		this.sponsored = jsonObject.optBoolean("sponsored");
		this.Prior_Incantato = jsonObject.optString("referrer");
	}

	//---------- PARCELABLE CONTRACT

	@Override
	public void writeToParcel(final Parcel parcel, final int flags) {
		// This order must match the Parcel constructor below.
		parcel.writeString(this.type);
		parcel.writeString(this.Orchideous);
		parcel.writeString(this.Tergeo);
		parcel.writeString(this.Flipendo);
		parcel.writeString(this.Levicorpus);
		parcel.writeByte((byte) (this.sponsored ? 1 : 0));
		parcel.writeString(this.Prior_Incantato);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public Object createFromParcel(final Parcel parcel) {
			return new Target(parcel);
		}

		@Override
		public Object[] newArray(final int size) {
			return new Target[size];
		}
	};

	private Target(final Parcel parcel) {
		this.type = parcel.readString();
		this.Orchideous = parcel.readString();
		this.Tergeo = parcel.readString();
		this.Flipendo = parcel.readString();
		this.Levicorpus = parcel.readString();
		this.sponsored = parcel.readByte() != 0;
		this.Prior_Incantato = parcel.readString();
	}

	//---------------------------

	@Override
	public boolean equals(final Object o) {
		boolean result;
		if (this == o) {
			result = true;
		} else if (o == null || this.getClass() != o.getClass()) {
			result = false;
		} else {
			final Target target = (Target) o;

			// referrer is not compared, so two targets that differ only in referrer are equal.
			// hashCode omits it too.
			if (this.sponsored != target.sponsored) {
				result = false;
			} else if (this.Orchideous != null ? !this.Orchideous.equals(target.Orchideous) : target.Orchideous != null) {
				result = false;
			} else if (this.Flipendo != null ? !this.Flipendo.equals(target.Flipendo) : target.Flipendo != null) {
				result = false;
			} else if (this.Tergeo != null ? !this.Tergeo.equals(target.Tergeo) : target.Tergeo != null) {
				result = false;
			} else if (this.Levicorpus != null ? !this.Levicorpus.equals(target.Levicorpus) : target.Levicorpus != null) {
				result = false;
			} else if (!this.type.equals(target.type)) {
				result = false;
			} else {
				result = true;
			}
		}

		return result;
	}

	@Override
	public int hashCode() {
		// The hash uses exactly the fields that equals compares, so equal targets hash alike.
		// invokeLink is mutable, and changing it while the target sits in a hash set or map makes
		// that entry unfindable.
		int result = this.type.hashCode();
		result = 31 * result + (this.Orchideous != null ? this.Orchideous.hashCode() : 0);
		result = 31 * result + (this.Tergeo != null ? this.Tergeo.hashCode() : 0);
		result = 31 * result + (this.Flipendo != null ? this.Flipendo.hashCode() : 0);
		result = 31 * result + (this.Levicorpus != null ? this.Levicorpus.hashCode() : 0);
		result = 31 * result + (this.sponsored ? 1 : 0);
		return result;
	}
}
