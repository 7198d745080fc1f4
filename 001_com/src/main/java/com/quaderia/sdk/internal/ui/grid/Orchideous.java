package com.quaderia.sdk.internal.ui.grid;

import com.quaderia.sdk.internal.promo.model.properties.PromotionImage;
import com.quaderia.sdk.internal.promo.model.properties.PromotionString;
import com.quaderia.sdk.internal.promo.model.properties.Target;
import com.quaderia.sdk.internal.views.Ennervate;

/**
 * One product of the grid: what its cell shows and where a tap leads.
 */
public final class Orchideous {
    /** Title shown under the icon, in its own colour. */
    public final PromotionString Lordeza;
    /** Icon drawable: a placeholder until the image loads into it. */
    public final Ennervate Orchideous;
    /** Image loaded into the icon drawable. */
    public final PromotionImage Tergeo;
    public final Target Flipendo;
    /** Package of the product; a cell is ticked when it is installed. */
    public final String Levicorpus;

    public Orchideous(String appNativeId, PromotionString title, Ennervate icon, PromotionImage image, Target target) {
        this.Levicorpus = appNativeId;
        this.Lordeza = title;
        this.Orchideous = icon;
        this.Tergeo = image;
        this.Flipendo = target;
    }
}
