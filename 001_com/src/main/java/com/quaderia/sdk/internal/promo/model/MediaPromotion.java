/*
 * Builds a media promotion from a JSON string and copies it across a Parcel. The promotion holds
 * an optional portrait and landscape image, an optional video, colors and a footer bar. Unlike the
 * interstitial model, most presentation keys are optional and get defaults; among them only target
 * and footerBar are required. Promotion's constructor validates the meta block before these fields
 * are read. The Parcel constructor must read fields in the order writeToParcel writes them.
 */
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

public class MediaPromotion extends Promotion {

    public final Target target;

    public final PromotionImage portraitImage;

    public final PromotionImage landscapeImage;

    public final int portraitImageSizeOnScreen;

    public final int landscapeImageSizeOnScreen;

    public PromotionVideo video;

    // Promotion Settings
    public final int closeCountdown;

    // Presentation
    public final int backgroundColor;

    public final int closeButtonColor;

    public final PromotionBar footerBar;

    public MediaPromotion(String serializedPromotion) throws JSONException {

        super(serializedPromotion);
        final JSONObject json = new JSONObject(serializedPromotion);

        final JSONObject presentation = json.getJSONObject("presentation");
        final JSONObject targetJson = presentation.getJSONObject("target");

        this.target = new Target(targetJson);

        // An absent key gives null instead of an exception; the size next to it defaults to 100
        // when it is absent or not a number.
        portraitImage = presentation.has("portraitImage") ? new PromotionImage(presentation.getJSONObject("portraitImage")) : null;
        portraitImageSizeOnScreen = presentation.optInt("portraitImageSizeOnScreen", 100);

        landscapeImage = presentation.has("landscapeImage") ? new PromotionImage(presentation.getJSONObject("landscapeImage")) : null;
        landscapeImageSizeOnScreen = presentation.optInt("landscapeImageSizeOnScreen", 100);

        // 0 when promotionSettings is absent or has no numeric closeCountdown.
        closeCountdown = presentation.has("promotionSettings") ? presentation.getJSONObject("promotionSettings").optInt("closeCountdown") : 0;

        // The defaults are fully transparent and opaque white, in #AARRGGBB form; a string that
        // Color.parseColor cannot read throws IllegalArgumentException.
        backgroundColor = Color.parseColor(presentation.optString("backgroundColor", "#00000000"));
        closeButtonColor = Color.parseColor(presentation.optString("closeButtonColor", "#FFFFFFFF"));

        footerBar = new PromotionBar(presentation.getJSONObject("footerBar"));

        // A key present with a JSON null value would make getJSONObject throw, so that case is
        // checked and mapped to null.
        if (presentation.has("video") && !presentation.isNull("video")) {
            this.video = new PromotionVideo(presentation.getJSONObject("video"));
        } else {
            this.video = null;
        }

    }

    @Override
    public final String getType() {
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

        dest.writeParcelable(target, 0);
        // Null images and a null video are written as null parcelables and read back as null.
        dest.writeParcelable(portraitImage, 0);
        dest.writeParcelable(landscapeImage, 0);
        dest.writeInt(portraitImageSizeOnScreen);
        dest.writeInt(landscapeImageSizeOnScreen);
        dest.writeParcelable(video, 0);
        dest.writeInt(closeCountdown);
        dest.writeInt(backgroundColor);
        dest.writeInt(closeButtonColor);
        dest.writeParcelable(footerBar, 0);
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

    private MediaPromotion(Parcel source) {
        super(source); // this is an abstract class, but it's still a parcelable.
        // We must not forget to write and read its parcelable info here!
        target = source.readParcelable(Target.class.getClassLoader());
        portraitImage = source.readParcelable(PromotionImage.class.getClassLoader());
        landscapeImage = source.readParcelable(PromotionImage.class.getClassLoader());
        portraitImageSizeOnScreen = source.readInt();
        landscapeImageSizeOnScreen = source.readInt();
        video = source.readParcelable(PromotionVideo.class.getClassLoader());
        closeCountdown = source.readInt();
        backgroundColor = source.readInt();
        closeButtonColor = source.readInt();
        footerBar = source.readParcelable(PromotionBar.class.getClassLoader());
    }

}
