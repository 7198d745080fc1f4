package com.quaderia.sdk.internal.promo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quaderia.sdk.internal.promo.model.properties.BreakpointSettings;

/**
 * Ties a screen key to its optional settings and promotion.
 */
public class Breakpoint implements Parcelable {

    public String key;
    public BreakpointSettings settings;
    public Promotion promotion;
    public boolean dismissed;

    public Breakpoint(final String key, final BreakpointSettings settings,
                      Promotion promotion) {
        this.settings = settings;
        this.promotion = promotion;
        this.key = key;
        this.dismissed = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor. dismissed is not written, so an
        // unparcelled Breakpoint always has dismissed false.
        dest.writeString(key);
        dest.writeParcelable(settings, 0);
        dest.writeParcelable(promotion, 0);
    }

    private Breakpoint(Parcel dest) {
        key = dest.readString();
        settings = dest.readParcelable(BreakpointSettings.class.getClassLoader());
        promotion = dest.readParcelable(Promotion.class.getClassLoader());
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
