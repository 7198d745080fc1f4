package com.quaderia.sdk.dependencies.universalimageloader.core;

/**
 * Where an image comes from: its URL and, for images served through the resizing image server,
 * the parameters the promotion JSON gives for it (key, version, quality) and two flags the caller
 * sets. The SDK downloader turns these and the target size into the request URL; a source built
 * from the URL alone is fetched as it is.
 */
public final class ImageSource {

    public final String url;
    /** The image's key on the image server; null for a plain URL. */
    public final String key;
    public final String version;
    /** Requested quality; 0 when not given. */
    public final int quality;
    /** Asks the server for a thumbnail rendition (icons). */
    public final boolean thumbnail;
    /** Marks an image of the recommended-apps screen. */
    public final boolean recommendedApp;

    ImageSource(Builder builder) {
        this.url = builder.url;
        this.key = builder.key;
        this.version = builder.version;
        this.quality = builder.quality;
        this.thumbnail = builder.thumbnail;
        this.recommendedApp = builder.recommendedApp;
    }

    /** Whether the server parameters are present. */
    public boolean hasParameters() {
        return key != null;
    }

    @Override
    public String toString() {
        return url;
    }

    public static final class Builder {

        private final String url;
        private final String key;
        private final String version;
        private int quality;

        /** Thumbnail flag, see {@link ImageSource#thumbnail}. */
        public boolean thumbnail;
        /** Recommended-app flag, see {@link ImageSource#recommendedApp}. */
        public boolean recommendedApp;

        /** A plain URL, fetched as it is. */
        public Builder(String url) {
            this(url, null, null);
        }

        /** A URL on the image server with the image's key and version. */
        public Builder(String url, String key, String version) {
            if (url == null) {
                throw new IllegalArgumentException("url must not be null");
            }
            this.url = url;
            this.key = key;
            this.version = version;
        }

        /** Sets the requested quality. */
        public Builder quality(int quality) {
            this.quality = quality;
            return this;
        }

        public ImageSource build() {
            return new ImageSource(this);
        }
    }
}
