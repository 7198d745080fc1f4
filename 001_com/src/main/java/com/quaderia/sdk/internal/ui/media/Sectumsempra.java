package com.quaderia.sdk.internal.ui.media;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Views of the media promotion screen. A non-null Prior_Incantato makes Orchideous switch to
 * landscape fullscreen.
 */
public final class Sectumsempra {
    // loading indicator for the promotion image
    public ProgressBar Flipendo;
    // promotion image
    public ImageView Orchideous;
    // replay button
    public ImageView Incarcerous;
    // video progress overlay
    public View Levicorpus;
    // countdown / close text
    public TextView Tergeo;
    public TextView Ennervate;
    // promotion video
    public VideoView Prior_Incantato;
    // root layout
    public RelativeLayout Lordeza;
}
