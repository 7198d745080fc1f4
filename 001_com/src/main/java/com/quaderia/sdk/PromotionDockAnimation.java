package com.quaderia.sdk;

/**
 * This class defines the available animations for the promotion dock show/hide.
 *
 * @see PromotionDockDimensions
 */
public class PromotionDockAnimation {
    /**
     * The constant NONE.
     * No animation is applied to the dock.
     */
    public static final int NONE = 0;
    /**
     * The constant SLIDE.
     * We will apply the SLIDE animation to the dock.
     */
    public static final int SLIDE = 1;
    /**
     * The constant BOUNCE.
     * We will apply a bouncing effect to the dock.
     */
    public static final int BOUNCE = 2;
}
