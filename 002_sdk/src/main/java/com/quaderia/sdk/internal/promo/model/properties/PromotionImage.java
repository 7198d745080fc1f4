package com.quaderia.sdk.internal.promo.model.properties;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionImage implements Parcelable {

    public final String url;
    public boolean hasParams;
    public String key;
    public int thumb;
    public int fill;
    public int fit;
    public int blur;
    public String output;
    public int quality;
    public boolean recapp;
    public String version;
    public Map map;

    /**
     * url is required and throws JSONException when absent. params is optional.
     */
    public PromotionImage(JSONObject obj) throws JSONException {
        this.map = new HashMap();
        this.url = obj.getString("url");

        // Without params, every image field keeps its Java default (null, 0 or false) and
        // hasParams stays false.
        hasParams = obj.has("params");
        if (hasParams) {
            JSONObject params = obj.getJSONObject("params");
            this.key = params.optString("key");
            this.thumb = params.optInt("thumb");
            this.fill = params.optInt("fill");
            this.fit = params.optInt("fit");
            this.recapp = params.optBoolean("recapp");
            this.blur = params.optInt("blur");
            // The JSON keys out, q and v fill output, quality and version.
            this.output = params.optString("out");
            this.quality = params.optInt("q");
            this.version = params.optString("v");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the parcel contract, and the private constructor reads it back field by
        // field, so change both together. map is not written, so an instance rebuilt from a Parcel
        // has a null map.
        out.writeString(url);

        out.writeString(output);
        out.writeString(key);
        out.writeString(version);

        out.writeInt(thumb);
        out.writeInt(fill);
        out.writeInt(fit);
        out.writeInt(blur);
        out.writeInt(quality);

        out.writeByte(recapp ? (byte) 1 : 0);
        out.writeByte(hasParams ? (byte) 1 : 0);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PromotionImage createFromParcel(Parcel in) {
            return new PromotionImage(in);
        }

        public PromotionImage[] newArray(int size) {
            return new PromotionImage[size];
        }
    };

    private PromotionImage(Parcel parcel) {
        this.url = parcel.readString();

        this.output = parcel.readString();
        this.key = parcel.readString();
        this.version = parcel.readString();

        this.thumb = parcel.readInt();
        this.fill = parcel.readInt();
        this.fit = parcel.readInt();
        this.blur = parcel.readInt();
        this.quality = parcel.readInt();

        this.recapp = parcel.readByte() != 0;
        this.hasParams = parcel.readByte() != 0;
    }
}
