package com.quaderia.sdk.internal.ui.grid;

import com.quaderia.sdk.internal.promo.model.properties.PromotionImage;
import com.quaderia.sdk.internal.promo.model.properties.PromotionString;
import com.quaderia.sdk.internal.promo.model.properties.Target;
import com.quaderia.sdk.internal.views.PlaceholderIconDrawable;

/**
 * One product of the grid: what its cell shows and where a tap leads.
 */
public final class GridProduct {
    /** Title shown under the icon, in its own colour. */
    public final PromotionString title;
    /** Icon drawable: a placeholder until the image loads into it. */
    public final PlaceholderIconDrawable icon;
    /** Image loaded into the icon drawable. */
    public final PromotionImage image;
    public final Target target;
    /** Package of the product; a cell is ticked when it is installed. */
    public final String packageName;

    public GridProduct(String packageName, PromotionString title, PlaceholderIconDrawable icon, PromotionImage image, Target target) {
        this.packageName = packageName;
        this.title = title;
        this.icon = icon;
        this.image = image;
        this.target = target;
    }
}
