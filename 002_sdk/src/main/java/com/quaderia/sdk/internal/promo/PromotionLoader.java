package com.quaderia.sdk.internal.promo;

import android.content.Context;

import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Incendio;
import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Oppugno;
import com.quaderia.sdk.internal.Prior_Incantato.Tergeo_2;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.GridPromotion;
import com.quaderia.sdk.internal.promo.model.GridPromotion.GridApp;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion.RecommendedApp;
import com.quaderia.sdk.internal.promo.model.properties.BreakpointSettings;
import com.quaderia.sdk.internal.promo.model.properties.PromotionImage;
import com.quaderia.sdk.internal.utils.Ennervate;
import com.quaderia.sdk.internal.utils.Reducio;
import com.quaderia.sdk.internal.utils.Scruge;
import com.quaderia.sdk.internal.views.Lordeza.Orchideous;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Breakpoints are stored one per file, named by breakpoint id, under the directory from
 * getBreakpointsDirectory.
 */
public final class PromotionLoader {

    static PromotionLoader instance = new PromotionLoader();

    public static PromotionLoader getInstance() {
        return instance;
    }

    /**
     * Returns null when the file is missing, expired, unreadable or not valid JSON. "name" is
     * required: without it getString throws and null is returned. "settings" and "promotion" are
     * optional and are read as strings that are parsed separately.
     */
    public static Breakpoint loadBreakpoint(Context context, String breakpointId) {
        File breakpointFile = new File(getBreakpointsDirectory(context), breakpointId);

        if (!breakpointFile.exists()) {
            return null;
        }

        try {
            String fileContents = Reducio.Lordeza(breakpointFile);

            // Parsing Json contents
            JSONObject jsonBreakpoint = new JSONObject(fileContents);
            String breakPointName = jsonBreakpoint.getString("name");

            BreakpointSettings breakpointSettings = null;

            if (jsonBreakpoint.has("settings")) {
                String breakpointSettingsString = jsonBreakpoint.getString("settings");
                breakpointSettings = new BreakpointSettings(breakpointSettingsString);
            }

            // Expired breakpoints are removed from disk
            if (breakpointSettings != null && System.currentTimeMillis() > breakpointSettings.Tergeo) {
                // The delete result is ignored. If deletion fails, the file stays and is checked
                // for expiry again on the next load.
                breakpointFile.delete();
                return null;
            }

            // A breakpoint with no "promotion" entry is still returned, with a null promotion.
            Promotion promotion = null;
            if (jsonBreakpoint.has("promotion")) {
                String promotionString = jsonBreakpoint.getString("promotion");
                promotion = Promotion.Lordeza(promotionString);
            }

            return new Breakpoint(breakPointName, breakpointSettings, promotion);

        } catch (IOException e) {
            Lordeza.Lordeza.Lordeza_2.Lordeza(e, "Failed to load breakpoint " + breakpointId + " from " + breakpointFile);
        } catch (JSONException e) {
            Lordeza.Lordeza.Lordeza_2.Lordeza(e, "Malformed JSON for breakpoint " + breakpointId + "from " + breakpointFile);
        }

        return null;
    }

    /**
     * Unlike loadBreakpoint, this neither checks expiry nor deletes the file, and it does not
     * require "name". It returns null when "settings" is absent or on any read or parse error.
     */
    public static BreakpointSettings loadBreakpointSettings(Context context, String breakpointId) {
        File breakpointFile = new File(getBreakpointsDirectory(context), breakpointId);

        if (!breakpointFile.exists()) {
            return null;
        }

        try {
            String fileContents = Reducio.Lordeza(breakpointFile);

            // Parsing Json contents
            JSONObject jsonBreakpoint = new JSONObject(fileContents);

            if (jsonBreakpoint.has("settings")) {
                String breakpointSettingsString = jsonBreakpoint.getString("settings");
                return new BreakpointSettings(breakpointSettingsString);
            }


        } catch (IOException e) {
            Lordeza.Lordeza.Lordeza_2.Lordeza(e, "Failed to load breakpoint settings for breakpoint "
                    + breakpointId + "from " + breakpointFile);
        } catch (JSONException e) {
            Lordeza.Lordeza.Lordeza_2.Lordeza(e, "Malformed breakpoint settings JSON for breakpoint "
                    + breakpointId + "from " + breakpointFile);
        }

        return null;
    }


    /**
     * Appends to imageRequestInfoList without clearing it, adding at most one request for each of
     * the first 8 apps. The list must be non-null, and each app must have a non-null image.
     */
    static void addRecommendedApps(Context context, RecommendedAppsPromotion promo, List imageRequestInfoList) {
        // Width, height of a recommended app image in dip
        final int INFINY_RECOMMENDED_APPS_APP_WIDTH_DIP  = 260;
        final int INFINY_RECOMMENDED_APPS_APP_HEIGHT_DIP = 150;

        float density = context.getResources().getDisplayMetrics().density;

        List<RecommendedApp> apps = promo.Ennervate;
        int size = Math.min(apps.size(), 8);

        for (int i = 0; i < size; i++) {
            RecommendedApp app = apps.get(i);

            PromotionImage promoImage = app.Levicorpus;

            Oppugno imageOptions;
            if (promoImage.Silencio) {
                Oppugno.Lordeza_2 builder = new Oppugno.Lordeza_2(promoImage.Lordeza, promoImage.Tergeo, promoImage.Flipendo)
                                .Lordeza(promoImage.Incendio);
                // This path sets Incarcerous from Reducio. Grid images go through createImage and
                // set Ennervate instead.
                builder.Incarcerous = promoImage.Reducio;
                imageOptions = builder.Lordeza();
            } else {
                imageOptions = new Oppugno.Lordeza_2(promoImage.Lordeza).Lordeza();
            }

            imageRequestInfoList.add(new Incendio(imageOptions,
                                        Scruge.Orchideous(INFINY_RECOMMENDED_APPS_APP_WIDTH_DIP, density),
                                        Scruge.Orchideous(INFINY_RECOMMENDED_APPS_APP_HEIGHT_DIP, density),
                                        com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Oppugno.Lordeza));

        }
    }


    /**
     * Requests are appended in a fixed order: banner, MPU, mirrored MPU, splash, then at most 10
     * app icons. Banner, splash and icons are built with createImage; both MPUs use
     * createImageOptions, which sets neither flag.
     */
    static void addGridItems(Context context, GridPromotion promo, List imageRequestInfoList) {
        int appThumbnailSize = Orchideous.Tergeo(context);
        Oppugno imageOptions;

        // Banner
        PromotionImage banner = promo.Ennervate;
        if (banner != null) {
            imageOptions = createImage(banner);
            imageRequestInfoList.add(new Incendio(imageOptions, appThumbnailSize, appThumbnailSize,
                    com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Oppugno.Lordeza));
        }

        // MPU
        PromotionImage mpu = promo.Lordeza(2);
        if (mpu != null) {
            imageOptions = createImageOptions(mpu);
            int[] size = Scruge.Orchideous(context);
            imageRequestInfoList.add(new Incendio(imageOptions, size[0], size[1],
                    com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Oppugno.Orchideous));
        }

        // Mirrored MPU
        PromotionImage mirroredMpu = promo.Lordeza(1);
        if (mirroredMpu != null) {
            imageOptions = createImageOptions(mirroredMpu);
            int[] size = Scruge.Orchideous(context);
            // The mirrored MPU reuses the MPU size pair with width and height swapped. For
            // example, a size of {300, 250} is requested as 250 by 300.
            imageRequestInfoList.add(new Incendio(imageOptions, size[1], size[0],
                    com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Oppugno.Orchideous));
        }

        // Splash
        PromotionImage splash = promo.Lordeza;
        if (splash != null) {
            imageOptions = createImage(splash);
            int screenSize = Tergeo_2.Lordeza(context);
            imageRequestInfoList.add(new Incendio(imageOptions, screenSize, screenSize,
                    com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Oppugno.Lordeza));
        }

        // App icons
        List<GridApp> apps = promo.Reducio;
        // Only the first 10 grid apps get icon requests, and promo.Reducio must not be null.
        int size = Math.min(apps.size(), 10);
        for (int i = 0; i < size; i++) {
            PromotionImage promoImage = apps.get(i).Tergeo;
            imageOptions = createImage(promoImage);
            imageRequestInfoList.add(new Incendio(imageOptions, appThumbnailSize, appThumbnailSize,
                    com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Oppugno.Lordeza));
        }
    }


    /**
     * Same as createImageOptions, except that Silencio images also set builder.Ennervate.
     */
    static Oppugno createImage(PromotionImage promoImage) {
        if (promoImage.Silencio) {
            Oppugno.Lordeza_2 builder = new Oppugno.Lordeza_2(promoImage.Lordeza, promoImage.Tergeo, promoImage.Flipendo)
                        .Lordeza(promoImage.Incendio);
            builder.Ennervate = true;
            return builder.Lordeza();
        } else {
            return new Oppugno.Lordeza_2(promoImage.Lordeza).Lordeza();
        }
    }

    private static Oppugno createImageOptions(PromotionImage promoImage) {
        if (promoImage.Silencio) {
            return new Oppugno.Lordeza_2(promoImage.Lordeza, promoImage.Tergeo, promoImage.Flipendo)
                    .Lordeza(promoImage.Incendio)
                    .Lordeza();
        } else {
            return new Oppugno.Lordeza_2(promoImage.Lordeza).Lordeza();
        }
    }

    /**
     * Creates the directory as a side effect on every call, and the mkdirs result is ignored. If
     * creation fails, the load methods find no file and return null.
     */
    public static File getBreakpointsDirectory(Context context) {
        File breakpointsDirectory = new File(Ennervate.Tergeo(context), "breakpoints");
        if (!breakpointsDirectory.exists()) {
            breakpointsDirectory.mkdirs();
        }

        return breakpointsDirectory;
    }
}
