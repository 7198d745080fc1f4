/*
 * Reads cached breakpoints and builds the lists of images to preload for promotions. Each
 * breakpoint is a gzip-compressed JSON file named by its screen key, stored in a "breakpoints"
 * folder under the cache directory that getBreakpointDirectory creates on demand. loadBreakpoint
 * parses the name, the optional settings and the optional promotion, and it drops expired entries.
 * loadBreakpointSettings reads only the settings. The addImages overloads append NonViewAware
 * entries to a list the caller supplies; each entry pairs an ImageSource with a target pixel size
 * and a scale type, and createThumbnailImage or createPlainImage builds the ImageSource. Every
 * method is static, and INSTANCE holds no state.
 */
package com.quaderia.sdk.internal.promo;

import android.content.Context;
import android.content.res.Configuration;

import com.quaderia.sdk.dependencies.universalimageloader.core.ImageSource;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.NonViewAware;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.ViewScaleType;
import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.GridPromotion;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.promo.model.properties.BreakpointSettings;
import com.quaderia.sdk.internal.promo.model.properties.PromotionImage;
import com.quaderia.sdk.internal.ui.PromotionViews;
import com.quaderia.sdk.internal.utils.GzipFiles;
import com.quaderia.sdk.internal.utils.StorageDirs;
import com.quaderia.sdk.internal.utils.UiUtils;
import com.quaderia.sdk.internal.views.grid.GridMetrics;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class PromotionLoader {

    /**
     * INSTANCE is package-private and not final, so code in this package can replace it, and
     * getInstance returns whatever it holds at the time of the call.
     */
    static PromotionLoader INSTANCE = new PromotionLoader();

    public static PromotionLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null when the file is missing, cannot be read, is not valid JSON, has no "name", has
     * expired settings, or raises any JSONException while the parts are built. The screenKey is
     * used directly as a file name, so it must be a valid name inside the breakpoints directory.
     */
    public static Breakpoint loadBreakpoint(Context context, String screenKey) {
        File file = new File(getBreakpointDirectory(context), screenKey);

        if (!file.exists()) {
            return null;
        }

        Breakpoint breakpoint;

        try {
            String promotionJson = GzipFiles.readText(file);
            JSONObject json = new JSONObject(promotionJson);
            // getString throws JSONException when "name" is absent, and the catch below turns that
            // into a null result.
            String key = json.getString("name");
            BreakpointSettings settings = null;

            // "settings" and "promotion" are both optional, and when either key is absent the
            // Breakpoint gets null for that part.
            if (json.has("settings")) {
                settings = new BreakpointSettings(json.getString("settings"));
            }

            // validate settings if available
            if (settings != null) {
                long now = System.currentTimeMillis();
                // settings.cacheExpiration is compared with wall-clock milliseconds. An expired file is
                // deleted, so later loads stop at the exists() check.
                if (now > settings.cacheExpiration) {
                    // this breakpoint has expired, return null
                    file.delete();
                    return null;
                }
            }

            Promotion promo = null;
            if (json.has("promotion")) {
                promo = Promotion.fromJson(json.getString("promotion"));
            }

            // The Breakpoint constructor leaves fromCache false.
            breakpoint = new Breakpoint(key, settings, promo);
        }
        catch (IOException e) {
            Logger.error(e, "Failed to load breakpoint " + screenKey
                    + " from " + file);
            return null;
        }
        catch (JSONException e) {
            Logger.error(e, "Malformed JSON for breakpoint " + screenKey +
                    "from " + file);
            return null;
        }

        return breakpoint;
    }

    /**
     * Unlike loadBreakpoint, this applies no expiry check and never deletes the file, so settings
     * come back even after settings.cacheExpiration has passed.
     */
    public static BreakpointSettings loadBreakpointSettings(
            Context context, String screenKey) {
        File file = new File(getBreakpointDirectory(context), screenKey);

        if (!file.exists()) return null;

        BreakpointSettings settings;

        try {
            String promotionJson = GzipFiles.readText(file);
            JSONObject json = new JSONObject(promotionJson);

            // A file without "settings" gives the same null result as a missing file, so a caller
            // cannot tell these two cases apart.
            if (json.has("settings")) {
                settings = new BreakpointSettings(json.getString("settings"));
            } else {
                return null;
            }
        }
        catch (IOException e) {
            Logger.error(e, "Failed to load breakpoint settings for breakpoint " + screenKey +
                    "from " + file);
            return null;
        }
        catch (JSONException e) {
            Logger.error(e, "Malformed breakpoint settings JSON for breakpoint " + screenKey +
                    "from " + file);
            return null;
        }

        return settings;
    }

    static void addImages(final Context context,
            RecommendedAppsPromotion promo,
            List images) {
        // Queues images for at most the first 8 recommended apps; later entries are ignored. Each
        // gets 260 and 150 passed through UiUtils.scale with the screen density.
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0, end = Math.min(promo.recommendedApps.size(), 8);
             i < end; i++) {
            RecommendedAppsPromotion.RecommendedApp recommendedApp =
                    (RecommendedAppsPromotion.RecommendedApp) promo.recommendedApps.get(i);
            // Each recommended app must have an image, because img is dereferenced without a null
            // check.
            PromotionImage img = recommendedApp.image;
            ImageSource imageSource;
            // This branch sets recommendedApp on the builder, where createThumbnailImage sets thumbnail
            // instead.
            if (img.hasParams) {
                ImageSource.Builder recommendedAppBuilder =
                        new ImageSource.Builder(img.url,
                                img.key, img.version).quality(img.quality);
                recommendedAppBuilder.recommendedApp = img.recommendedApp;
                imageSource = recommendedAppBuilder.build();
            } else {
                imageSource = new ImageSource.Builder(img.url).build();
            }
            // The list is raw, so callers receive these entries as untyped NonViewAware objects in
            // app order.
            images.add(new NonViewAware(
                    imageSource,
                    UiUtils.scale(260, density),
                    UiUtils.scale(150, density),
                    ViewScaleType.FIT_INSIDE));
        }
    }

    /**
     * Appends up to four single images and then at most ten grid icons, in this order: product
     * icon, landscape background, portrait background, top bar icon, product grid. Each icon is a
     * square whose side is GridMetrics.getIconSize. A null single image is skipped.
     */
    static void addImages(final Context context,
            GridPromotion promo,
            List images) {
        int productSize = GridMetrics.getIconSize(context);
        PromotionImage img;

        //Product icon
        img = promo.productIcon;
        if (img != null) {
            images.add(
                    new NonViewAware(createThumbnailImage(img), productSize, productSize,
                            ViewScaleType.FIT_INSIDE));
        }

        //Landscape Background
        img = promo.getBackgroundImage(Configuration.ORIENTATION_LANDSCAPE);
        if (img != null) {
            int[] screenSize = UiUtils.getDisplaySize(context);
            images.add(new NonViewAware(
                    createPlainImage(img),
                    screenSize[0], screenSize[1],
                    ViewScaleType.CROP));
        }

        //Portrait Background
        img = promo.getBackgroundImage(Configuration.ORIENTATION_PORTRAIT);
        if (img != null) {
            // The display size is read inside each branch, so it is fetched only when a background
            // image exists.
            int[] screenSize = UiUtils.getDisplaySize(context);
            // The dimensions are swapped relative to the landscape entry: screenSize[1] is the width
            // here and screenSize[0] the height.
            images.add(new NonViewAware(
                    createPlainImage(img),
                    screenSize[1], screenSize[0],
                    ViewScaleType.CROP));
        }

        //Top bar icon
        img = promo.topBarIcon;
        if (img != null) {
            // The top bar icon is a square whose side is the default promotion view height in
            // pixels.
            int topBarIconSize = PromotionViews.getDefaultHeightPx(context);
            images.add(
                    new NonViewAware(createThumbnailImage(img), topBarIconSize, topBarIconSize,
                            ViewScaleType.FIT_INSIDE));
        }

        //Product grid
        for (int i = 0, end = Math.min(promo.products.size(),
                10); i < end; i++) {
            GridPromotion.GridApp gridApp = (GridPromotion.GridApp) promo.products.get(i);
            img = gridApp.icon;
            images.add(new NonViewAware(createThumbnailImage(img), productSize, productSize,
                    ViewScaleType.FIT_INSIDE));
        }

    }

    /**
     * Used for icons. It differs from createPlainImage only by setting thumbnail on the builder
     * when img.hasParams is set.
     */
    static ImageSource createThumbnailImage(PromotionImage img) {
        ImageSource imageSource;
        // With hasParams, the builder gets url, key, version and quality. Without it, only the url
        // is used, and key, version and quality are ignored.
        if (img.hasParams) {
            ImageSource.Builder builder =
                    new ImageSource.Builder(img.url,
                            img.key, img.version).quality(img.quality);
            builder.thumbnail = true;
            imageSource = builder.build();
        } else {
            imageSource = new ImageSource.Builder(img.url).build();
        }
        return imageSource;
    }

    /**
     * Used for full-screen backgrounds. It sets neither the thumbnail flag nor recommendedApp.
     */
    private static ImageSource createPlainImage(PromotionImage img) {
        ImageSource imageSource;
        if (img.hasParams) {
            ImageSource.Builder builder =
                    new ImageSource.Builder(img.url,
                            img.key, img.version).quality(img.quality);
            imageSource = builder.build();
        } else {
            imageSource = new ImageSource.Builder(img.url).build();
        }
        return imageSource;
    }

    /**
     * Creates the directory if it is missing and returns the File without checking whether mkdirs
     * succeeded. If creation fails, a file inside it does not exist, so both loaders return null.
     */
    public static File getBreakpointDirectory(Context context) {
        File dir = new File(StorageDirs.getCacheDir(context), "breakpoints");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
