package com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza;

import android.widget.ImageView;

import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Prior_Incantato.Lordeza_2;
import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Tergeo_2;

/**
 * One image load: the image source, the target it is loaded for, and the display options and
 * listener the caller sets on the fields after construction.
 */
public abstract class Prior_Incantato {

    /** Display options; null means the configuration's defaults. */
    public Tergeo_2 Orchideous;

    /** Told on the UI thread when the load completes or fails; may be null. */
    public Lordeza_2 Flipendo;

    private final com.quaderia.sdk.dependencies.Lordeza.Orchideous.Oppugno source;

    protected Prior_Incantato(com.quaderia.sdk.dependencies.Lordeza.Orchideous.Oppugno source) {
        if (source == null) {
            throw new IllegalArgumentException("image source must not be null");
        }
        this.source = source;
    }

    public final com.quaderia.sdk.dependencies.Lordeza.Orchideous.Oppugno source() {
        return source;
    }

    /** Target width in pixels; 0 when not known. */
    public abstract int width();

    /** Target height in pixels; 0 when not known. */
    public abstract int height();

    public abstract Oppugno scaleType();

    /** The view the loaded image is shown in, or null when the image only goes to the listener. */
    public ImageView view() {
        return null;
    }
}
