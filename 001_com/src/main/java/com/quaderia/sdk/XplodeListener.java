package com.quaderia.sdk;

/**
 * Listener interface used to get information from ongoing promotions and SDK status.
 */
public interface XplodeListener {
    /**
     * Invoked when a promotion is about to be presented for the given breakpoint.
     *
     * @param breakpoint the breakpoint that triggers this event
     *
     * @return the listener's answer for the presentation
     */
    public boolean onPromotionPresent(String breakpoint);

    /**
     * Invoked when a promotion was not successfully presented for the given point.
     *
     * @param breakpoint the breakpoint that triggered the failed event
     * @param reason     the reason why the promotion was not presented
     */
    public void onPromotionPresentFailed(String breakpoint,
                                         PromotionPresentFailedReason reason);

    /**
     * Invoked when the presentation of a promotion was cancelled for the given point.
     *
     * @param breakpoint the breakpoint that triggered the cancelled event
     */
    public void onPromotionPresentCancelled(String breakpoint);

    /**
     * Invoked when the promotion has been closed.
     *
     * @param breakpoint the breakpoint that triggered the promotion show.
     */
    public void onPromotionClosed(String breakpoint);

    /**
     * Invoked if the promotion is clicked.
     *
     * @param breakpoint the breakpoint that triggered the promotion show.
     */
    public void onPromotionClicked(String breakpoint);

    /**
     * Invoked when a promotion video has finished playing back.
     *
     * @param breakpoint the breakpoint that triggered the promotion show.
     */
    public void onVideoPlaybackFinished(String breakpoint);

    /**
     * Invoked when the SDK is initialized.
     *
     * @param success      the initialization result flag
     */
    public void onSDKInitialized(boolean success);
}
