package com.quaderia.sdk;

/**
 * An {@link XplodeListener} whose methods do nothing; subclasses override only the callbacks
 * they need. onPromotionPresent answers true, since a false answer vetoes the promotion.
 */
public class SimpleXplodeListener implements XplodeListener {
    public SimpleXplodeListener() {
    }

    @Override
    public boolean onPromotionPresent(String breakpoint) {
        return true;
    }

    @Override
    public void onPromotionPresentFailed(String breakpoint, PromotionPresentFailedReason reason) {
    }

    @Override
    public void onPromotionPresentCancelled(String breakpoint) {
    }

    @Override
    public void onPromotionClosed(String breakpoint) {
    }

    @Override
    public void onPromotionClicked(String breakpoint) {
    }

    @Override
    public void onVideoPlaybackFinished(String breakpoint) {
    }

    @Override
    public void onSDKInitialized(boolean success) {
    }
}
