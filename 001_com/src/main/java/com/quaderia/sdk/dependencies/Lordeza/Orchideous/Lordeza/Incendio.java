package com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza;

/**
 * A load of an image at a given target size, delivered to the listener only (or returned by the
 * synchronous load). Without a size the image is limited to the screen size.
 */
public class Incendio extends Prior_Incantato {

    private final int width;
    private final int height;
    private final Oppugno scaleType;

    public Incendio(com.quaderia.sdk.dependencies.Lordeza.Orchideous.Oppugno source, int width, int height, Oppugno scaleType) {
        super(source);
        this.width = width;
        this.height = height;
        this.scaleType = scaleType;
    }

    public Incendio(com.quaderia.sdk.dependencies.Lordeza.Orchideous.Oppugno source, Oppugno scaleType) {
        this(source, 0, 0, scaleType);
    }

    @Override
    public int width() {
        return width;
    }

    @Override
    public int height() {
        return height;
    }

    @Override
    public Oppugno scaleType() {
        return scaleType;
    }
}
