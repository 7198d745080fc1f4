package com.quaderia.sdk.dependencies.Lordeza.Lordeza.Lordeza.Orchideous;

/**
 * Turns an image URI into the name of its file in the disk cache.
 */
public interface Lordeza_2 {

    String generate(String imageUri);
}
