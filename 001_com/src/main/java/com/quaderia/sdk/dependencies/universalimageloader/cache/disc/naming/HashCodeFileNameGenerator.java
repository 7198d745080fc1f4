package com.quaderia.sdk.dependencies.universalimageloader.cache.disc.naming;

/**
 * Names cache files by the hash code of the URI, e.g. "-1587042348".
 */
public class HashCodeFileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String imageUri) {
        return String.valueOf(imageUri.hashCode());
    }
}
