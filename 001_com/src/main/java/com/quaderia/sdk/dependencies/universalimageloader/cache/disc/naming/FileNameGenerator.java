package com.quaderia.sdk.dependencies.universalimageloader.cache.disc.naming;

/**
 * Turns an image URI into the name of its file in the disk cache.
 */
public interface FileNameGenerator {

    String generate(String imageUri);
}
