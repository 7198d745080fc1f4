package com.quaderia.sdk.internal.promo.model;

import android.graphics.Color;
import android.os.Parcel;

import com.quaderia.sdk.internal.PromotionType;
import com.quaderia.sdk.internal.promo.model.properties.PromotionBar;
import com.quaderia.sdk.internal.promo.model.properties.PromotionImage;
import com.quaderia.sdk.internal.promo.model.properties.PromotionVideo;
import com.quaderia.sdk.internal.promo.model.properties.Target;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Media promotion in which most presentation keys are optional with defaults. Only "target" and
 * "footerBar" are required.
 */
public class MediaPromotion extends Promotion {

    public final Target Lordeza;

    public final PromotionImage Orchideous;

    public final PromotionImage Tergeo;

    public final int Levicorpus;

    public final int Prior_Incantato;

    public PromotionVideo Ennervate;

    // Promotion Settings
    public final int Incarcerous;

    // Presentation
    public final int Incendio;

    public final int Reducio;

    public final PromotionBar Flipendo;

    public MediaPromotion(String serializedPromotion) throws JSONException {

        super(serializedPromotion);
        final JSONObject enervate_object = new JSONObject(serializedPromotion);

        final JSONObject presentation = enervate_object.getJSONObject("presentation");
        final JSONObject targetJson = presentation.getJSONObject("target");

        this.Lordeza = new Target(targetJson);

        // Either image may be absent and then stays null. writeParcelable and readParcelable carry
        // the null through the parcel.
        Orchideous = presentation.has("portraitImage") ? new PromotionImage(presentation.getJSONObject("portraitImage")) : null;
        // Defaults to 100 when the key is missing or not numeric.
        Levicorpus = presentation.optInt("portraitImageSizeOnScreen", 100);

        Tergeo = presentation.has("landscapeImage") ? new PromotionImage(presentation.getJSONObject("landscapeImage")) : null;
        Prior_Incantato = presentation.optInt("landscapeImageSizeOnScreen", 100);

        // Zero when "promotionSettings" or its "closeCountdown" is missing.
        Incarcerous = presentation.has("promotionSettings") ? presentation.getJSONObject("promotionSettings").optInt("closeCountdown") : 0;

        // The defaults are a fully transparent background and an opaque white close button. A
        // string Color.parseColor cannot read throws IllegalArgumentException.
        Incendio = Color.parseColor(presentation.optString("backgroundColor", "#00000000"));
        Reducio = Color.parseColor(presentation.optString("closeButtonColor", "#FFFFFFFF"));

        Flipendo = new PromotionBar(presentation.getJSONObject("footerBar"));

        if (presentation.has("video") && !presentation.isNull("video")) {
            this.Ennervate = new PromotionVideo(presentation.getJSONObject("video"));
        } else {
            this.Ennervate = null;
        }

    }

    @Override
    public final String Orchideous() {
        return PromotionType.MEDIA.value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // IMPORTANT: After adding a variable to this model, you must add it to the
    // Parcelable code below.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeParcelable(Lordeza, 0);
        dest.writeParcelable(Orchideous, 0);
        dest.writeParcelable(Tergeo, 0);
        dest.writeInt(Levicorpus);
        dest.writeInt(Prior_Incantato);
        // video is null when the key is absent, and it is parceled as null.
        dest.writeParcelable(Ennervate, 0);
        dest.writeInt(Incarcerous);
        dest.writeInt(Incendio);
        dest.writeInt(Reducio);
        dest.writeParcelable(Flipendo, 0);
    }

    public static final Creator<MediaPromotion> CREATOR = new Creator<MediaPromotion>() {
        @Override
        public MediaPromotion createFromParcel(Parcel source) {
            return new MediaPromotion(source);
        }

        @Override
        public MediaPromotion[] newArray(int size) {
            return new MediaPromotion[size];
        }
    };

    /**
     * Field order must mirror writeToParcel, after the base fields that super(source) reads.
     */
    private MediaPromotion(Parcel source) {
        super(source); // this is an abstract class, but it's still a parcelable.
        // We must not forget to write and read its parcelable info here!
        Lordeza = source.readParcelable(Target.class.getClassLoader());
        Orchideous = source.readParcelable(PromotionImage.class.getClassLoader());
        Tergeo = source.readParcelable(PromotionImage.class.getClassLoader());
        Levicorpus = source.readInt();
        Prior_Incantato = source.readInt();
        Ennervate = source.readParcelable(PromotionVideo.class.getClassLoader());
        Incarcerous = source.readInt();
        Incendio = source.readInt();
        Reducio = source.readInt();
        Flipendo = source.readParcelable(PromotionBar.class.getClassLoader());
    }

}
