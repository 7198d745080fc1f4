package com.quaderia.sdk.internal.promo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quaderia.sdk.internal.promo.model.properties.BreakpointSettings;

/**
 * Ties a screen key to its optional settings and promotion.
 */
public class Breakpoint implements Parcelable {

    public String name;
    public BreakpointSettings settings;
    public Promotion promotion;
    /** Whether the breakpoint was read from the local cache. */
    public boolean fromCache;

    public Breakpoint(final String name, final BreakpointSettings settings,
                      Promotion promotion) {
        this.settings = settings;
        this.promotion = promotion;
        this.name = name;
        this.fromCache = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor. The from-cache flag crosses too, as
        // the screen reports it with the presentation and the clicks.
        dest.writeString(name);
        dest.writeParcelable(settings, 0);
        dest.writeParcelable(promotion, 0);
        dest.writeByte((byte) (fromCache ? 1 : 0));
    }

    private Breakpoint(Parcel source) {
        name = source.readString();
        settings = source.readParcelable(BreakpointSettings.class.getClassLoader());
        promotion = source.readParcelable(Promotion.class.getClassLoader());
        fromCache = source.readByte() != 0;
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
