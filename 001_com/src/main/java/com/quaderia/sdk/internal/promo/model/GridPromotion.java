/*
 * Parses a grid-style promotion from JSON and carries it across Parcels. The constructor lets
 * Promotion parse the same string first, then reads "presentation": the top bar, the colors, the
 * featured product, the product list and the footer bar. A missing required key throws
 * JSONException. writeToParcel and the private Parcel constructor must handle the fields in the
 * same order, after the superclass part. GridApp holds one entry of "products". The background
 * images are reached only through getBackgroundImage, which falls back to the other orientation.
 */
package com.quaderia.sdk.internal.promo.model;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.quaderia.sdk.internal.PromotionType;
import com.quaderia.sdk.internal.promo.model.properties.PromotionButton;
import com.quaderia.sdk.internal.promo.model.properties.PromotionImage;
import com.quaderia.sdk.internal.promo.model.properties.PromotionString;
import com.quaderia.sdk.internal.promo.model.properties.Target;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridPromotion extends Promotion {
    public PromotionImage topBarIcon;
    public String topBarText;
    public int topBarColor;
    public int topBarBackgroundColor;
    private int backgroundColor;
    private PromotionImage portraitBackgroundImage;
    private PromotionImage landscapeBackgroundImage;
    public PromotionString productTitle;
    public PromotionImage productIcon;
    public Float rating;
    public Target target;
    public PromotionButton actionButton;
    /**
     * Raw list of GridApp, filled by parseProducts or by readTypedList. It stays empty when the
     * "products" array is empty.
     */
    public List products = new ArrayList();
    public PromotionImage footerIcon;
    private String footerText;
    public String footerLink;

    /**
     * The required keys are topBar color and backgroundColor, presentation backgroundColor,
     * featuredProduct with target, productTitle, icon, rating and actionButton, products, and
     * footerBar with text and link. Optional keys are the top bar icon and text, both background
     * images, and the footer icon.
     */
    public GridPromotion(String jsonStr) throws JSONException {
        super(jsonStr);

        JSONObject json = new JSONObject(jsonStr);
        JSONObject presentation = json.getJSONObject("presentation");

        JSONObject bar = presentation.getJSONObject("topBar");
        if (bar.has("icon")) {
            this.topBarIcon = new PromotionImage(bar.getJSONObject("icon"));
        }

        // optString returns an empty string, not null, when "text" is absent.
        this.topBarText = bar.optString("text");
        // Color.parseColor throws the unchecked IllegalArgumentException for an unparseable color,
        // so that failure passes outside the declared JSONException.
        this.topBarColor = Color.parseColor(bar.getString("color"));
        this.topBarBackgroundColor = Color.parseColor(bar.getString("backgroundColor"));
        this.backgroundColor = Color.parseColor(presentation.getString("backgroundColor"));

        JSONObject featured = presentation.getJSONObject("featuredProduct");
        this.target = new Target(featured.getJSONObject("target"));
        this.productTitle = new PromotionString(featured.getJSONObject("productTitle"));
        this.productIcon = new PromotionImage(featured.getJSONObject("icon"));
        // A JSON number such as 4.5 comes back from getString as "4.5", and Float.valueOf turns it
        // into 4.5f. Text that is not numeric throws NumberFormatException.
        this.rating = Float.valueOf(featured.getString("rating"));
        if (featured.has("portraitBackgroundImage")) {
            this.portraitBackgroundImage = new PromotionImage(featured.getJSONObject("portraitBackgroundImage"));
        }
        if (featured.has("landscapeBackgroundImage")) {
            this.landscapeBackgroundImage = new PromotionImage(featured.getJSONObject("landscapeBackgroundImage"));
        }
        this.actionButton = new PromotionButton(featured.getJSONObject("actionButton"));

        JSONArray products = presentation.getJSONArray("products");
        // A bad entry in any product aborts the whole constructor, so no partial product list is
        // kept.
        this.parseProducts(products);

        JSONObject footer = presentation.getJSONObject("footerBar");
        if (footer.has("icon")) {
            this.footerIcon = new PromotionImage(footer.getJSONObject("icon"));
        }
        this.footerText = footer.getString("text");
        this.footerLink = footer.getString("link");
    }

    
    /**
     * Every grid promotion reports itself as dockable, whatever its content.
     */
    @Override public final boolean isDockable() {
        return true;
    }

    private void parseProducts(JSONArray apps) throws JSONException {
        // Each entry needs target, productTitle and icon. The list keeps the JSON order.
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            Target target = new Target(app.getJSONObject("target"));
            PromotionString title = new PromotionString(app.getJSONObject("productTitle"));
            PromotionImage icon = new PromotionImage(app.getJSONObject("icon"));
            this.products.add(new GridApp(target, title, icon));
        }
    }

    /**
     * Example: for ORIENTATION_LANDSCAPE with only the portrait image set, vertical is the null
     * landscape image, so the portrait image is returned. Any value other than
     * ORIENTATION_PORTRAIT picks landscape first. The result is null only when both images are
     * absent.
     */
    public final PromotionImage getBackgroundImage(int orientation) {
        PromotionImage vertical = orientation == Configuration.ORIENTATION_PORTRAIT ? this.portraitBackgroundImage : this.landscapeBackgroundImage;
        PromotionImage horizontal = orientation == Configuration.ORIENTATION_PORTRAIT ? this.landscapeBackgroundImage : this.portraitBackgroundImage;
        return vertical != null ? vertical : horizontal;
    }

    
    @Override public final String getType() {
        return PromotionType.GRID.value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields go first, matching super(source) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.topBarIcon, flags);
        dest.writeString(this.topBarText);
        dest.writeInt(this.topBarColor);
        dest.writeInt(this.topBarBackgroundColor);
        dest.writeInt(this.backgroundColor);
        dest.writeParcelable(this.target, flags);
        dest.writeParcelable(this.productTitle, flags);
        dest.writeParcelable(this.productIcon, flags);
        // writeValue is used so that a null rating survives the round trip. readValue restores it
        // as a Float or as null.
        dest.writeValue(this.rating);
        dest.writeParcelable(this.portraitBackgroundImage, flags);
        dest.writeParcelable(this.landscapeBackgroundImage, flags);
        dest.writeParcelable(this.actionButton, flags);
        // Each GridApp is written through its own writeToParcel and read back with GridApp.CREATOR
        // in the constructor below.
        dest.writeTypedList(this.products);
        dest.writeParcelable(this.footerIcon, flags);
        dest.writeString(this.footerText);
        dest.writeString(this.footerLink);
    }

    /**
     * Only CREATOR calls this constructor. The reads must follow the exact order of writeToParcel,
     * or every later field is read from the wrong position.
     */
    private GridPromotion(Parcel source) {
        super(source);
        this.topBarIcon = source.readParcelable(PromotionImage.class.getClassLoader());
        this.topBarText = source.readString();
        this.topBarColor = source.readInt();
        this.topBarBackgroundColor = source.readInt();
        this.backgroundColor = source.readInt();
        this.target = source.readParcelable(Target.class.getClassLoader());
        this.productTitle = source.readParcelable(PromotionString.class.getClassLoader());
        this.productIcon = source.readParcelable(PromotionImage.class.getClassLoader());
        this.rating = (Float) source.readValue(Float.class.getClassLoader());
        this.portraitBackgroundImage = source.readParcelable(PromotionImage.class.getClassLoader());
        this.landscapeBackgroundImage = source.readParcelable(PromotionImage.class.getClassLoader());
        this.actionButton = source.readParcelable(PromotionButton.class.getClassLoader());
        // readTypedList fills the list created by the field initializer, which runs after
        // super(source) and before this body.
        source.readTypedList(this.products, GridApp.CREATOR);
        this.footerIcon = source.readParcelable(PromotionImage.class.getClassLoader());
        this.footerText = source.readString();
        this.footerLink = source.readString();
    }

    public static final Parcelable.Creator CREATOR = new Creator() {
        public GridPromotion createFromParcel(Parcel source) {
            return new GridPromotion(source);
        }

        public GridPromotion[] newArray(int size) {
            return new GridPromotion[size];
        }
    };

    /**
     * One product entry. Its fields are final and are set either by parseProducts from JSON or
     * from a Parcel.
     */
    public static class GridApp implements Parcelable {
        public final Target target;
        public final PromotionString title;
        public final PromotionImage icon;

        public GridApp(Target target, PromotionString title, PromotionImage icon) {
            this.target = target;
            this.title = title;
            this.icon = icon;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order target, title, icon must match the reads in the Parcel constructor
            // below.
            dest.writeParcelable(this.target, 0);
            dest.writeParcelable(this.title, flags);
            dest.writeParcelable(this.icon, 0);
        }

        private GridApp(Parcel source) {
            this.target = source.readParcelable(Target.class.getClassLoader());
            this.title = source.readParcelable(PromotionString.class.getClassLoader());
            this.icon = source.readParcelable(PromotionImage.class.getClassLoader());
        }

        /**
         * readTypedList in the outer Parcel constructor uses this CREATOR to rebuild each product
         * entry.
         */
        public static final Parcelable.Creator CREATOR = new Creator() {
            public GridPromotion.GridApp createFromParcel(Parcel source) {
                return new GridPromotion.GridApp(source);
            }

            public GridPromotion.GridApp[] newArray(int size) {
                return new GridPromotion.GridApp[size];
            }
        };
    }
}
