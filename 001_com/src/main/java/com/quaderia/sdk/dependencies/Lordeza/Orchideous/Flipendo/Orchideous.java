package com.quaderia.sdk.dependencies.Lordeza.Orchideous.Flipendo;

import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Oppugno;

import java.io.IOException;
import java.io.InputStream;

/**
 * Fetches image bytes. The URI it builds for a source and target is also the key of both caches.
 */
public interface Orchideous {

    /** The URI to fetch the source from for the given target size (0 when unknown) and fit. */
    String uri(Oppugno source, int width, int height, com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Oppugno scaleType);

    /** Opens the image data; fails with an IOException for a missing image. */
    InputStream open(String uri) throws IOException;
}
