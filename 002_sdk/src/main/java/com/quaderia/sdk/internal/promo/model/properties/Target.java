package com.quaderia.sdk.internal.promo.model.properties;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Target implements Parcelable {

    public final String type;
    public final String appNativeId;
    public final String link;
    public String invokeLink;
    public final String tracking;
    public final boolean sponsored;
    public final String referrer;

    /**
     * Every key is optional. Missing strings become empty rather than null, and sponsored defaults
     * to false, so type is never null here.
     */
    public Target(JSONObject obj) {
        this.type = obj.optString("type");
        this.appNativeId = obj.optString("appNativeId");
        this.link = obj.optString("link");
        this.invokeLink = obj.optString("invokeLink");
        this.tracking = obj.optString("tracking");
        this.sponsored = obj.optBoolean("sponsored");
        this.referrer = obj.optString("referrer");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must mirror the Parcel constructor. sponsored is a single byte sitting
        // between tracking and referrer.
        out.writeString(type);
        out.writeString(appNativeId);
        out.writeString(link);
        out.writeString(invokeLink);
        out.writeString(tracking);
        out.writeByte(sponsored ? (byte) 1 : 0);
        out.writeString(referrer);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Target createFromParcel(Parcel in) {
            return new Target(in);
        }

        public Target[] newArray(int size) {
            return new Target[size];
        }
    };

    private Target(Parcel parcel) {
        this.type = parcel.readString();
        this.appNativeId = parcel.readString();
        this.link = parcel.readString();
        this.invokeLink = parcel.readString();
        this.tracking = parcel.readString();
        // Any nonzero byte reads as true.
        this.sponsored = !(parcel.readByte() == 0);
        this.referrer = parcel.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Target target = (Target) o;

        // referrer is left out here and out of hashCode, so the two methods stay consistent. type
        // is compared without a null check.
        if (sponsored != target.sponsored) return false;
        if (appNativeId != null ? !appNativeId.equals(target.appNativeId) : target.appNativeId != null)
            return false;
        if (invokeLink != null ? !invokeLink.equals(target.invokeLink) : target.invokeLink != null)
            return false;
        if (link != null ? !link.equals(target.link) : target.link != null) return false;
        if (tracking != null ? !tracking.equals(target.tracking) : target.tracking != null)
            return false;
        if (!type.equals(target.type)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, combined with the usual multiplier of 31. If a field is
        // added to one method, add it to the other.
        int result = type.hashCode();
        result = 31 * result + (appNativeId != null ? appNativeId.hashCode() : 0);
        result = 31 * result + (link != null ? link.hashCode() : 0);
        result = 31 * result + (invokeLink != null ? invokeLink.hashCode() : 0);
        result = 31 * result + (tracking != null ? tracking.hashCode() : 0);
        result = 31 * result + (sponsored ? 1 : 0);
        return result;
    }
}
