package com.quaderia.sdk.dependencies.universalimageloader.core.download;

import com.quaderia.sdk.dependencies.universalimageloader.core.ImageSource;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.ViewScaleType;

import java.io.IOException;
import java.io.InputStream;

/**
 * Fetches image bytes. The URI it builds for a source and target is also the key of both caches.
 */
public interface ImageDownloader {

    /** The URI to fetch the source from for the given target size (0 when unknown) and fit. */
    String uri(ImageSource source, int width, int height, ViewScaleType scaleType);

    /** Opens the image data; fails with an IOException for a missing image. */
    InputStream open(String uri) throws IOException;
}
