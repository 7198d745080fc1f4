package com.quaderia.sdk.internal.promo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quaderia.sdk.internal.promo.model.properties.BreakpointSettings;

/**
 * Ties a screen key to its optional settings and promotion.
 */
public class Breakpoint implements Parcelable {

    public String Orchideous;
    public BreakpointSettings Tergeo;
    public Promotion Flipendo;
    /** Whether the breakpoint was read from the local cache. */
    public boolean Lordeza;

    public Breakpoint(final String key, final BreakpointSettings settings,
                      Promotion promotion) {
        this.Tergeo = settings;
        this.Flipendo = promotion;
        this.Orchideous = key;
        this.Lordeza = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor. The from-cache flag crosses too, as
        // the screen reports it with the presentation and the clicks.
        dest.writeString(Orchideous);
        dest.writeParcelable(Tergeo, 0);
        dest.writeParcelable(Flipendo, 0);
        dest.writeByte((byte) (Lordeza ? 1 : 0));
    }

    private Breakpoint(Parcel dest) {
        Orchideous = dest.readString();
        Tergeo = dest.readParcelable(BreakpointSettings.class.getClassLoader());
        Flipendo = dest.readParcelable(Promotion.class.getClassLoader());
        Lordeza = dest.readByte() != 0;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Breakpoint createFromParcel(Parcel source) {
            return new Breakpoint(source);
        }

        @Override
        public Breakpoint[] newArray(int size) {
            return new Breakpoint[size];
        }
    };
}
