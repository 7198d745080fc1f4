/*
 * Holds a paged list of recommended apps parsed from a JSON string, with top bar text and badge
 * colors, and copies it across a Parcel. The constructor parses the badge colors, then each
 * recommendation in array order, then the page block. Read state is local: copyReadStateFrom
 * carries it over from an earlier promotion using each app's seen flag, and getUnreadCount counts
 * what is still unread on the first page. The nested RecommendedApp writes and reads its own
 * fields and is called through writeTypedList and readTypedList.
 */
package com.quaderia.sdk.internal.promo.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.quaderia.sdk.internal.PromotionType;
import com.quaderia.sdk.internal.promo.model.properties.PromotionButton;
import com.quaderia.sdk.internal.promo.model.properties.PromotionImage;
import com.quaderia.sdk.internal.promo.model.properties.Target;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedAppsPromotion extends Promotion {

    public String topBarText;

    public int badgeBackgroundColor;

    public int badgeTextColor;

    /**
     * Only getUnreadCount reads it, to limit counting to the first page.
     */
    private int pageSize;

    public int pageCount;

    public int currentPage;

    public String cursor;

    public final List<RecommendedApp> recommendedApps = new ArrayList<RecommendedApp>();

    /**
     * Parsed with valueOf, so the JSON must give the exact lowercase name; it is parcelled by
     * ordinal, so the constant order must be the same on both sides of a Parcel.
     */
    public enum TrendArrow {
        up, down, none
    }

    /**
     * Every key read with a get method is required and throws JSONException when absent; each
     * app's badge is optional.
     */
    public RecommendedAppsPromotion(String serializedPromotion) throws JSONException {
        super(serializedPromotion);
        final JSONObject json = new JSONObject(serializedPromotion);
        final JSONObject presentation = json.getJSONObject("presentation");

        final JSONObject topBar = presentation.getJSONObject("topBar");
        this.topBarText = topBar.getString("text");

        final JSONObject badge = topBar.getJSONObject("badge");
        parseBadgeColors(badge);

        final JSONArray recommendationsObject = presentation.getJSONArray("recommendations");
        parseRecommendations(recommendationsObject);

        // Pagination
        final JSONObject pageObject = presentation.getJSONObject("page");
        pageSize = pageObject.getInt("size");
        pageCount = pageObject.getInt("count");
        currentPage = pageObject.getInt("currentPage");
        cursor = pageObject.getString("cursor");
    }

    @Override
    public final boolean isDockable() {
        return true;
    }

    /**
     * Counts unread entries among the first pageSize apps only, or among all of them when a page
     * holds fewer. A pageSize of zero or less gives 0.
     */
    public final int getUnreadCount() {
        int count = 0;
        // Example: with pageSize 3 and five apps whose read flags are true, false, false, false,
        // true, indexes 1 and 2 are counted, giving 2.
        for (int i = 0; i < pageSize && i < recommendedApps.size(); i++) {
            if (!recommendedApps.get(i).read) {
                count++;
            }
        }
        return count;
    }

    /**
     * Carries read state over from an earlier promotion. An unread app becomes read when the first
     * old app with the same target.tracking is seen. Apps already read are left alone, and
     * nothing is ever marked unread.
     */
    public final void copyReadStateFrom(RecommendedAppsPromotion oldPromotion) {
        // Each unread app scans the whole old list, so the cost grows with the product of both
        // list sizes.
        for (RecommendedApp recommendedApp : this.recommendedApps) {
            if (!recommendedApp.read) {
                for (RecommendedApp oldApp : oldPromotion.recommendedApps) {
                    // equals is called on the new app's value, so target and its tracking must be
                    // set on every app compared here.
                    if (recommendedApp.target.tracking.equals(oldApp.target.tracking)) {
                        if (oldApp.seen) {
                            // application is seen and it was previously
                            // unread. So, we should mark as read.
                            recommendedApp.read = true;
                        }
                        // Only the first match counts. Later old entries with the same target are
                        // ignored even if seen.
                        break;
                    }
                }
            }

        }
    }

    /**
     * textColor and backgroundColor must be strings that Color.parseColor accepts, otherwise
     * IllegalArgumentException is thrown.
     */
    public final void parseBadgeColors(JSONObject badge) throws JSONException {
        this.badgeTextColor = Color.parseColor(badge.getString("textColor"));
        this.badgeBackgroundColor = Color.parseColor(badge.getString("backgroundColor"));
    }

    private void parseRecommendations(JSONArray recommendationsObject) throws JSONException {
        for (int i = 0; i < recommendationsObject.length(); i++) {
            final JSONObject recommendedAppObject = recommendationsObject.getJSONObject(i);

            final RecommendedApp recommendedApp = new RecommendedApp();

            recommendedApp.title = recommendedAppObject.getString("productTitle");
            // read must be a JSON boolean.
            recommendedApp.read = recommendedAppObject.getBoolean("read");
            recommendedApp.description = recommendedAppObject.getString("description");

            final Target target = new Target(recommendedAppObject.getJSONObject("target"));
            recommendedApp.target = target;

            final PromotionImage image = new PromotionImage(recommendedAppObject.getJSONObject("image"));
            recommendedApp.image = image;

            // With no badge object, badgeText, trendingNumber, trendingArrow and trendingIcon stay
            // null; with one, a missing text or number becomes an empty string through optString.
            final JSONObject badge = recommendedAppObject.optJSONObject("badge");
            if (badge != null) {
                recommendedApp.badgeText = badge.optString("text");
                recommendedApp.trendingNumber = badge.optString("trendingNumber");
                if (badge.has("trendingArrow")) {
                    // An unknown arrow name makes valueOf throw IllegalArgumentException, which
                    // stops the parsing.
                    recommendedApp.trendingArrow = TrendArrow.valueOf(badge.optString("trendingArrow"));
                }
                if (badge.has("trendingIcon")) {
                    recommendedApp.trendingIcon = new PromotionImage(badge.getJSONObject("trendingIcon"));
                }
            }

            final PromotionButton actionButton = new PromotionButton(recommendedAppObject.getJSONObject("actionButton"));
            recommendedApp.actionButton = actionButton;
            // Apps keep the array's order, which getUnreadCount relies on when it counts only the
            // first pageSize entries.
            recommendedApps.add(recommendedApp);
        }
    }

    @Override
    public final String getType() {
        return PromotionType.RECOMMENDED_APPS.value;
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
        dest.writeString(this.topBarText);
        dest.writeInt(this.badgeBackgroundColor);
        dest.writeInt(this.badgeTextColor);
        dest.writeInt(this.pageSize);
        dest.writeInt(this.pageCount);
        dest.writeInt(this.currentPage);
        dest.writeString(this.cursor);
        // The list goes last, which matches the Parcel constructor reading it after cursor.
        dest.writeTypedList(this.recommendedApps);
    }

    public static final Creator<RecommendedAppsPromotion> CREATOR = new Creator<RecommendedAppsPromotion>() {
        @Override
        public RecommendedAppsPromotion createFromParcel(Parcel source) {
            return new RecommendedAppsPromotion(source);
        }

        @Override
        public RecommendedAppsPromotion[] newArray(int size) {
            return new RecommendedAppsPromotion[size];
        }
    };

    private RecommendedAppsPromotion(Parcel source) {
        super(source);
        this.topBarText = source.readString();
        this.badgeBackgroundColor = source.readInt();
        this.badgeTextColor = source.readInt();
        this.pageSize = source.readInt();
        this.pageCount = source.readInt();
        this.currentPage = source.readInt();
        this.cursor = source.readString();

        // recommendedApps is final and created at declaration, so readTypedList adds to an empty
        // list.
        source.readTypedList(this.recommendedApps, RecommendedApp.CREATOR);
    }

    public static class RecommendedApp implements Parcelable {

        public String title;

        public boolean read;

        public String description;

        public Target target;

        public PromotionImage image;

        public PromotionButton actionButton;

        private String badgeText;

        public String trendingNumber;

        public TrendArrow trendingArrow;

        private PromotionImage trendingIcon;

        public boolean seen;

        /**
         * All fields start as null or false. parseRecommendations never sets seen, so it
         * stays false after JSON parsing.
         */
        public RecommendedApp() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        // IMPORTANT: After adding a variable to this model, you must add it to
        // the Parcelable code below.
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            // Booleans are stored as one byte, 1 or 0, and read back as true when the byte is
            // nonzero.
            dest.writeByte(this.read ? (byte) 1 : (byte) 0);
            dest.writeString(this.description);
            dest.writeParcelable(this.target, 0);
            dest.writeParcelable(this.image, 0);
            dest.writeString(this.badgeText);
            dest.writeString(this.trendingNumber);
            // -1 marks a null arrow; otherwise the ordinal is written, for example 1 for down.
            dest.writeInt(this.trendingArrow == null ? -1 : this.trendingArrow.ordinal());

            dest.writeParcelable(this.trendingIcon, 0);
            dest.writeParcelable(this.actionButton, 0);
            // seen is parcelled too, so it survives a Parcel round trip even though JSON parsing
            // never sets it.
            dest.writeByte(this.seen ? (byte) 1 : (byte) 0);
        }

        public static final Creator<RecommendedApp> CREATOR = new Creator<RecommendedApp>() {
            @Override
            public RecommendedApp createFromParcel(Parcel source) {
                return new RecommendedApp(source);
            }

            @Override
            public RecommendedApp[] newArray(int size) {
                return new RecommendedApp[size];
            }
        };

        private RecommendedApp(Parcel source) {
            this.title = source.readString();
            this.read = source.readByte() != 0;
            this.description = source.readString();
            this.target = source.readParcelable(Target.class.getClassLoader());
            this.image = source.readParcelable(PromotionImage.class.getClassLoader());
            this.badgeText = source.readString();
            this.trendingNumber = source.readString();

            final int trendingArrowIndex = source.readInt();
            // Any index other than -1 must be a valid ordinal, because values() is indexed with it
            // directly.
            this.trendingArrow = trendingArrowIndex == -1 ? null : TrendArrow.values()[trendingArrowIndex];

            this.trendingIcon = source.readParcelable(PromotionImage.class.getClassLoader());
            this.actionButton = source.readParcelable(PromotionButton.class.getClassLoader());
            this.seen = source.readByte() != 0;
        }

    }

}
