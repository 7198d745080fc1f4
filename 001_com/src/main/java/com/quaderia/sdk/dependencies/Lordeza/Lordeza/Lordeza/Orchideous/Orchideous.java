package com.quaderia.sdk.dependencies.Lordeza.Lordeza.Lordeza.Orchideous;

/**
 * Names cache files by the hash code of the URI, e.g. "-1587042348".
 */
public class Orchideous implements Lordeza_2 {

    @Override
    public String generate(String imageUri) {
        return String.valueOf(imageUri.hashCode());
    }
}
