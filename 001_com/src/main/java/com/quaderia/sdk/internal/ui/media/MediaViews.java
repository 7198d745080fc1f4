package com.quaderia.sdk.internal.ui.media;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Views of the media promotion screen. A non-null videoView makes MediaPromotionController switch to
 * landscape fullscreen.
 */
public final class MediaViews {
    // loading indicator for the promotion image
    public ProgressBar loadingSpinner;
    // promotion image
    public ImageView image;
    // replay button
    public ImageView replayButton;
    // video progress overlay
    public View videoProgressView;
    // countdown / close text
    public TextView closeButton;
    public TextView footerText;
    // promotion video
    public VideoView videoView;
    // root layout
    public RelativeLayout root;
}
