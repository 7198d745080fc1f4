package com.quaderia.sdk;

/**
 * Defines the dock dimension constants.
 * <p>
 * This constant is currently used in
 * {@link Xplode#setupPromotionDock(android.app.Activity, String, boolean, int)}.
 *
 * @see PromotionDockAnimation
 */
public class PromotionDockDimensions {

    /**
     * DEFAULT dimensions for the promotion dock.
     *
     * @see PromotionDockAnimation
     */
    public static final int DEFAULT = 0;

    /**
     * IAD dimensions for the promotion dock.
     *
     * @see PromotionDockAnimation
     */
    public static final int IAD = 1;

    /**
     * IAB dimensions for the promotion dock.
     *
     * @see PromotionDockAnimation
     */
    public static final int IAB = 2;
}
