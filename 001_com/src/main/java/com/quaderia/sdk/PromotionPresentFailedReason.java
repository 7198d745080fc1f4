package com.quaderia.sdk;

/**
 * Why a promotion was not presented, as passed to
 * {@link XplodeListener#onPromotionPresentFailed(String, PromotionPresentFailedReason)}.
 */
public enum PromotionPresentFailedReason {
    /**
     * The breakpoint name contains characters that are not allowed.
     */
    INVALID_CHARACTERS,
    /**
     * There is no promotion for the breakpoint.
     */
    NO_PROMOTION,
    /**
     * A promotion is already visible.
     */
    ALREADY_VISIBLE,
    /**
     * All activities of the application are paused, so there is nothing to present on.
     */
    ALL_ACTIVITIES_PAUSED
}
