/*
 * Builds an interstitial promotion from a JSON string and copies it across a Parcel. The
 * constructor first lets Promotion check the meta block. It then reads the presentation object's
 * target, top bar, action button, two optional screenshot arrays, footer bar and settings; every
 * key except the screenshot arrays is required. getScreenshots picks the list for the current
 * orientation and falls back to the other one. writeToParcel and the private Parcel constructor
 * must handle fields in the same order, after Promotion's own tracking string.
 */
package com.quaderia.sdk.internal.promo.model;

import android.content.res.Configuration;
import android.os.Parcel;

import com.quaderia.sdk.internal.PromotionType;
import com.quaderia.sdk.internal.promo.model.properties.PromotionButton;
import com.quaderia.sdk.internal.promo.model.properties.PromotionImage;
import com.quaderia.sdk.internal.promo.model.properties.Target;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialPromotion extends Promotion {

    public Target target;

    // Header
    public String productDetail;

    public String productTitle;

    public PromotionImage icon;

    public float rating;

    // Content
    public PromotionButton actionButton;

    /**
     * Created at declaration, so it is never null and the Parcel constructor can fill it with
     * readTypedList; it stays empty when the JSON has no such array.
     */
    private List<PromotionImage> landscapeScreenshots = new ArrayList<PromotionImage>();

    private List<PromotionImage> portraitScreenshots = new ArrayList<PromotionImage>();

    // Footer
    private String footerText;

    private String footerLink;

    // Promotion Settings
    public int closeCountdown;

    public int advanceInterval;

    /**
     * Throws JSONException when a required key is missing or has the wrong type; Promotion's
     * constructor runs first and rejects a wrong format version or type.
     */
    public InterstitialPromotion(String serializedPromotion) throws JSONException {
        super(serializedPromotion);
        final JSONObject json = new JSONObject(serializedPromotion);
        final JSONObject presentation = json.getJSONObject("presentation");

        // Target
        final JSONObject targetObject = presentation.getJSONObject("target");
        target = new Target(targetObject);

        final JSONObject topBar = presentation.getJSONObject("topBar");
        this.productDetail = topBar.getString("productDetail");
        this.productTitle = topBar.getString("productTitle");
        this.icon = new PromotionImage(topBar.getJSONObject("icon"));

        // The rating arrives as a string, so "4.5" becomes 4.5f; a non-numeric string throws
        // NumberFormatException rather than JSONException.
        this.rating = Float.parseFloat(topBar.getString("rating"));

        final JSONObject actionButtonObject = presentation.getJSONObject("actionButton");
        actionButton = new PromotionButton(actionButtonObject);

        // optJSONArray gives null for an absent key, which addImages treats as no screenshots.
        addImages(this.landscapeScreenshots, presentation.optJSONArray("landscapeScreenshots"));
        addImages(this.portraitScreenshots, presentation.optJSONArray("portraitScreenshots"));

        // at least one orientation is expected to provide screenshots
        assert (this.landscapeScreenshots != null) || (this.portraitScreenshots != null);

        final JSONObject footerBar = presentation.getJSONObject("footerBar");
        this.footerText = footerBar.getString("text");
        this.footerLink = footerBar.getString("link");

        final JSONObject promotionSettings = presentation.getJSONObject("promotionSettings");
        this.closeCountdown = promotionSettings.getInt("closeCountdown");
        this.advanceInterval = promotionSettings.getInt("advanceInterval");
    }

    /**
     * Appends one PromotionImage per array element, in array order; a null array adds nothing, and
     * an element that is not an object throws JSONException.
     */
    private static void addImages(List<PromotionImage> promotionImages, JSONArray jsonImages) throws JSONException {
        if (jsonImages != null) {
            for (int i = 0; i < jsonImages.length(); i++) {
                promotionImages.add(new PromotionImage(jsonImages.getJSONObject(i)));
            }
        }
    }

    /**
     * Any orientation other than portrait, including undefined, is treated as landscape. Example:
     * if portrait is requested and there are no portrait screenshots but two landscape ones, the
     * landscape list is returned; if both lists are empty, an empty list comes back. The stored
     * list itself is returned, so changes made by the caller alter this promotion.
     */
    public final List<PromotionImage> getScreenshots(int currentOrientation) {
        final List<PromotionImage> desiredOrientationScreenshots = (currentOrientation == Configuration.ORIENTATION_PORTRAIT) ? this.portraitScreenshots
                : this.landscapeScreenshots;
        final List<PromotionImage> otherOrientationScreenshots = (currentOrientation == Configuration.ORIENTATION_PORTRAIT) ? this.landscapeScreenshots
                : this.portraitScreenshots;

        if ((desiredOrientationScreenshots == null) || (desiredOrientationScreenshots.size() <= 0)) {
            return otherOrientationScreenshots;
        } else {
            return desiredOrientationScreenshots;
        }
    }

    @Override
    public final String getType() {
        return PromotionType.INTERSTITIAL.value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // IMPORTANT: After adding a variable to this model, you must add it to the
    // Parcelable code below.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Promotion writes tracking first, which matches super(source) reading it first.
        super.writeToParcel(dest, flags);

        dest.writeParcelable(target, 0);
        dest.writeString(productDetail);
        dest.writeString(productTitle);
        dest.writeParcelable(icon, 0);
        dest.writeFloat(rating);
        dest.writeParcelable(actionButton, 0);
        // writeTypedList stores a count before the images; readTypedList must read the two lists
        // in this same landscape-then-portrait order.
        dest.writeTypedList(landscapeScreenshots);
        dest.writeTypedList(portraitScreenshots);
        dest.writeString(footerText);
        dest.writeString(footerLink);
        dest.writeInt(closeCountdown);
        dest.writeInt(advanceInterval);
    }

    public static final Creator<InterstitialPromotion> CREATOR = new Creator<InterstitialPromotion>() {
        @Override
        public InterstitialPromotion createFromParcel(Parcel source) {
            return new InterstitialPromotion(source);
        }

        @Override
        public InterstitialPromotion[] newArray(int size) {
            return new InterstitialPromotion[size];
        }
    };

    /**
     * Field initializers run after super(source), so both screenshot lists exist before
     * readTypedList adds to them.
     */
    private InterstitialPromotion(Parcel source) {
        super(source);
        this.target = source.readParcelable(Target.class.getClassLoader());
        this.productDetail = source.readString();
        this.productTitle = source.readString();
        this.icon = source.readParcelable(PromotionImage.class.getClassLoader());
        this.rating = source.readFloat();
        this.actionButton = source.readParcelable(PromotionButton.class.getClassLoader());

        source.readTypedList(this.landscapeScreenshots, PromotionImage.CREATOR);
        source.readTypedList(this.portraitScreenshots, PromotionImage.CREATOR);

        this.footerText = source.readString();
        this.footerLink = source.readString();
        this.closeCountdown = source.readInt();
        this.advanceInterval = source.readInt();
    }

}
