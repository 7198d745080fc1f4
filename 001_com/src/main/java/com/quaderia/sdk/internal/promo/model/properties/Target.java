/*
 * Describes where a promotion leads, read from JSON with optional getters only, so construction
 * never throws and absent keys become "" or false. It can be parceled and compared. equals and
 * hashCode both use type, appNativeId, link, invokeLink, tracking and sponsored, and both ignore
 * referrer. Two targets that differ only in referrer therefore count as equal and hash alike.
 */
package com.quaderia.sdk.internal.promo.model.properties;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Target implements Parcelable {

	public final String type;
	public final String appNativeId;
	public final String link;
	/**
	 * This is the one non-final field, so it can change after construction. Changing it alters
	 * equals and hashCode, which matters while the target sits in a hash-based set or map.
	 */
	public String invokeLink;
	public final String tracking;
	public final boolean sponsored;
	public final String referrer;

	public Target(final JSONObject jsonObject) {

		this.type = jsonObject.optString("type");
		this.appNativeId = jsonObject.optString("appNativeId");
		this.link = jsonObject.optString("link");
		this.invokeLink = jsonObject.optString("invokeLink");
		this.tracking = jsonObject.optString("tracking");
		this.sponsored = jsonObject.optBoolean("sponsored");
		this.referrer = jsonObject.optString("referrer");
	}

	//---------- PARCELABLE CONTRACT

	@Override
	public void writeToParcel(final Parcel parcel, final int flags) {
		parcel.writeString(this.type);
		parcel.writeString(this.appNativeId);
		parcel.writeString(this.link);
		parcel.writeString(this.invokeLink);
		parcel.writeString(this.tracking);
		parcel.writeByte((byte) (this.sponsored ? 1 : 0));
		parcel.writeString(this.referrer);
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

	/**
	 * Mirrors writeToParcel: five strings, then the sponsored byte, then referrer last.
	 */
	private Target(final Parcel parcel) {
		this.type = parcel.readString();
		this.appNativeId = parcel.readString();
		this.link = parcel.readString();
		this.invokeLink = parcel.readString();
		this.tracking = parcel.readString();
		this.sponsored = parcel.readByte() != 0;
		this.referrer = parcel.readString();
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

			if (this.sponsored != target.sponsored) {
				result = false;
			} else if (this.appNativeId != null ? !this.appNativeId.equals(target.appNativeId) : target.appNativeId != null) {
				result = false;
			} else if (this.invokeLink != null ? !this.invokeLink.equals(target.invokeLink) : target.invokeLink != null) {
				result = false;
			} else if (this.link != null ? !this.link.equals(target.link) : target.link != null) {
				result = false;
			} else if (this.tracking != null ? !this.tracking.equals(target.tracking) : target.tracking != null) {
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
		// Folds each field in with a multiplier of 31, and sponsored adds 1 or 0 in the last step.
		int result = this.type.hashCode();
		result = 31 * result + (this.appNativeId != null ? this.appNativeId.hashCode() : 0);
		result = 31 * result + (this.link != null ? this.link.hashCode() : 0);
		result = 31 * result + (this.invokeLink != null ? this.invokeLink.hashCode() : 0);
		result = 31 * result + (this.tracking != null ? this.tracking.hashCode() : 0);
		result = 31 * result + (this.sponsored ? 1 : 0);
		return result;
	}
}
