package com.quaderia.sdk.dependencies.universalimageloader.core.assist;

import com.quaderia.sdk.dependencies.universalimageloader.core.ImageSource;

/**
 * A load of an image at a given target size, delivered to the listener only (or returned by the
 * synchronous load). Without a size the image is limited to the screen size.
 */
public class NonViewAware extends ImageAware {

    private final int width;
    private final int height;
    private final ViewScaleType scaleType;

    public NonViewAware(ImageSource source, int width, int height, ViewScaleType scaleType) {
        super(source);
        this.width = width;
        this.height = height;
        this.scaleType = scaleType;
    }

    public NonViewAware(ImageSource source, ViewScaleType scaleType) {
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
    public ViewScaleType scaleType() {
        return scaleType;
    }
}
