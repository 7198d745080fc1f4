package com.quaderia.sdk.internal.promo.model.properties;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BreakpointSettings implements Parcelable {

    public float frequency;
    public boolean cacheResources;
    public long cacheExpiration;
    public boolean reloadOnPresent;
    public boolean checkForContentHashMatchOnPresent;
    public boolean parentalGate;
    public String hash;
    public String tracking;
    public long dismissTimeout;

    /**
     * Parses a breakpoint payload. The first five keys are required, and any JSON error is logged
     * and rethrown as IllegalArgumentException.
     */
    public BreakpointSettings(String json) {
        try {
            JSONObject obj = new JSONObject(json);                      //parsing data
            // frequency is read through getString, so either a JSON number or a numeric string
            // parses. A non-numeric string throws NumberFormatException, which is also an
            // IllegalArgumentException.
            this.frequency = Float.valueOf(obj.getString("frequency"));
            this.cacheResources = obj.getBoolean("cacheResources");
            this.cacheExpiration = obj.getLong("cacheExpiration");
            this.reloadOnPresent = obj.getBoolean("reloadOnPresent");
            this.checkForContentHashMatchOnPresent = obj.getBoolean("checkForContentHashMatchOnPresent");

            // These keys are optional. When missing, they default to false, an empty string or 0.
            this.parentalGate = obj.optBoolean("parentalGate");
            this.hash = obj.optString("hash");
            this.tracking = obj.optString("tracking");
            // The JSON value is in seconds and is stored in milliseconds, so 5 becomes 5000.
            this.dismissTimeout = obj.optInt("dismissTimeout") * 1000;
        } catch (JSONException ex) {
            Db.log("Exception when parsing JSON response: " + ex.getMessage());
            throw new IllegalArgumentException("Response JSON is malformed!");
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly. Each boolean is written as a
        // single byte, 1 or 0.
        dest.writeFloat(frequency);
        dest.writeByte(cacheResources ? (byte) 1 : 0);
        dest.writeLong(cacheExpiration);
        dest.writeByte(reloadOnPresent ? (byte) 1 : 0);
        dest.writeByte(checkForContentHashMatchOnPresent ? (byte) 1 : 0);

        dest.writeByte(parentalGate ? (byte) 1 : 0);
        dest.writeString(hash);
        dest.writeString(tracking);
        dest.writeLong(dismissTimeout);
    }

    private BreakpointSettings(Parcel parcel) {
        this.frequency = parcel.readFloat();
        this.cacheResources = parcel.readByte() != 0;
        this.cacheExpiration = parcel.readLong();
        this.reloadOnPresent = parcel.readByte() != 0;
        this.checkForContentHashMatchOnPresent = parcel.readByte() != 0;

        this.parentalGate = parcel.readByte() != 0;
        this.hash = parcel.readString();
        this.tracking = parcel.readString();
        this.dismissTimeout = parcel.readLong();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public BreakpointSettings createFromParcel(Parcel in) {
            return new BreakpointSettings(in);
        }

        public BreakpointSettings[] newArray(int size) {
            return new BreakpointSettings[size];
        }
    };

}
