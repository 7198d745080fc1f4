/*
 * Base class for the promotion models. fromJson reads meta.type and hands the whole string to the
 * matching subclass. That subclass's constructor calls this one, which stores meta.tracking and
 * rejects any formatVersion other than 3 or a type that differs from the subclass's getType. Each
 * subclass then parses the same string again for its own presentation fields. Parcelling starts
 * with tracking here, and subclasses append their fields after it.
 */
package com.quaderia.sdk.internal.promo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.quaderia.sdk.internal.PromotionType;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Promotion implements Parcelable {

    protected String tracking;

    /**
     * @throws JSONException
     * @return new Promotion of a specific subclass based on json.meta.type
     */
    public static Promotion fromJson(final String serializedPromotion) throws JSONException {

        // A null or empty string gives null rather than an exception.
        if (TextUtils.isEmpty(serializedPromotion)) {
            return null;
        }

        // parse headers in order to decide which Promotion Type will be
        // created

        final JSONObject json = new JSONObject(serializedPromotion);
        final JSONObject meta = json.getJSONObject("meta");
        final String type = meta.getString("type");

        final PromotionType promotionType = PromotionType.fromValue(type);
        switch (promotionType) {
        case INTERSTITIAL:
            return new InterstitialPromotion(serializedPromotion);
        case GRID:
            return new GridPromotion(serializedPromotion);
        case RECOMMENDED_APPS:
            return new RecommendedAppsPromotion(serializedPromotion);
        case MEDIA:
            return new MediaPromotion(serializedPromotion);
        default:
            // Reached for types the switch does not list; the subclass constructors check the type
            // again.
            throw new InvalidPromotionException("Unknown promotion");
        }

    }

    protected Promotion(String serializedPromotion) throws JSONException {
        final JSONObject json = new JSONObject(serializedPromotion);
        final JSONObject meta = json.getJSONObject("meta");
        this.tracking = meta.getString("tracking");

        // Validate format
        final int formatVersion;
        formatVersion = meta.getInt("formatVersion");
        if (formatVersion != 3) {
            throw new InvalidPromotionException("Unknown promotion UI version: " + formatVersion);
        }

        // Validate class
        final String typeStr = meta.getString("type");
        // getType is called before the subclass's fields are set; each shown override returns a
        // PromotionType constant, so it needs no instance state.
        if (!typeStr.equals(getType())) {
            throw new InvalidPromotionException("Invalid type: " + typeStr + " expected: " + getType());
        }
    }

    /**
     * Among the shown subclasses, only RecommendedAppsPromotion returns true.
     */
    public boolean isDockable() {
        return false;
    }

    public final String getTracking() {
        return tracking;
    }

    public abstract String getType();

    @Override
    public int describeContents() {
        return 0;
    }

    // IMPORTANT: After adding a variable to this model, you must add it to the
    // Parcelable code below.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tracking);
    }

    protected Promotion(Parcel parcel) {
        this.tracking = parcel.readString();
    }

}
