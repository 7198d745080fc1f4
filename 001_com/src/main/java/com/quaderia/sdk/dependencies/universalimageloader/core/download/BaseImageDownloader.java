/*
 * Turns an image source into a URI and opens a stream on it. uri() returns the source's URL
 * untouched. open() connects with the timeouts below, follows HTTP redirects and returns the body
 * of a 200 response. ImageServerDownloader overrides uri() and keeps this open().
 */
package com.quaderia.sdk.dependencies.universalimageloader.core.download;

import android.content.Context;

import com.quaderia.sdk.dependencies.universalimageloader.core.ImageSource;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.ViewScaleType;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the source's URL as it is, over HttpURLConnection (or any other scheme URL supports).
 * Redirects are followed, also between http and https, up to five times.
 */
public class BaseImageDownloader implements ImageDownloader {

    protected static final int CONNECT_TIMEOUT_MILLIS = 5000;
    protected static final int READ_TIMEOUT_MILLIS = 20000;
    private static final int MAX_REDIRECTS = 5;

    protected final Context context;

    public BaseImageDownloader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public String uri(ImageSource source, int width, int height, ViewScaleType scaleType) {
        return source.url;
    }

    @Override
    public InputStream open(String uri) throws IOException {
        URL url = new URL(uri);
        for (int redirects = 0; ; redirects++) {
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
            connection.setReadTimeout(READ_TIMEOUT_MILLIS);
            // A non-HTTP connection, such as a file: URL, has no status code, so its stream is
            // returned at once.
            if (!(connection instanceof HttpURLConnection)) {
                return connection.getInputStream();
            }
            HttpURLConnection http = (HttpURLConnection) connection;
            int code = http.getResponseCode();
            // Location is resolved against the current URL, so relative targets work. After five
            // followed redirects a sixth 3xx is no longer followed and fails below.
            if (code / 100 == 3 && redirects < MAX_REDIRECTS && http.getHeaderField("Location") != null) {
                url = new URL(url, http.getHeaderField("Location"));
                http.disconnect();
                continue;
            }
            // Only 200 succeeds, and a 3xx without Location also ends here. FileNotFoundException
            // fits the interface's IOException for a missing image.
            if (code != HttpURLConnection.HTTP_OK) {
                http.disconnect();
                throw new FileNotFoundException("HTTP " + code + " for " + uri);
            }
            return http.getInputStream();
        }
    }
}
