package com.quaderia.sdk.dependencies.universalimageloader.core.download;

import android.content.Context;
import android.net.Uri;

import com.quaderia.sdk.dependencies.universalimageloader.core.ImageSource;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.ViewScaleType;

/**
 * The SDK's downloader. A source with server parameters is requested with them and the target size
 * added to its URL as query parameters named after the promotion JSON's image params ("key", "v",
 * "q", "thumb", "recapp"), plus "w", "h" and "fit" or "fill" for the scale type; a plain source is
 * fetched as it is. Example: "http://img/a.png?key=k1&v=2&q=80&w=96&h=96&fit=1&thumb=1".
 */
public class ImageServerDownloader extends BaseImageDownloader {

    public ImageServerDownloader(Context context) {
        super(context);
    }

    @Override
    public String uri(ImageSource source, int width, int height, ViewScaleType scaleType) {
        if (!source.hasParameters()) {
            return source.url;
        }
        StringBuilder uri = new StringBuilder(source.url);
        char separator = source.url.indexOf('?') >= 0 ? '&' : '?';
        if (source.key.length() > 0) {
            separator = append(uri, separator, "key", source.key);
        }
        if (source.version != null && source.version.length() > 0) {
            separator = append(uri, separator, "v", source.version);
        }
        if (source.quality > 0) {
            separator = append(uri, separator, "q", String.valueOf(source.quality));
        }
        if (width > 0 && height > 0) {
            separator = append(uri, separator, "w", String.valueOf(width));
            separator = append(uri, separator, "h", String.valueOf(height));
            separator = append(uri, separator,
                    scaleType == ViewScaleType.CROP ? "fill" : "fit", "1");
        }
        if (source.thumbnail) {
            separator = append(uri, separator, "thumb", "1");
        }
        if (source.recommendedApp) {
            append(uri, separator, "recapp", "1");
        }
        return uri.toString();
    }

    private static char append(StringBuilder uri, char separator, String name, String value) {
        uri.append(separator).append(name).append('=').append(Uri.encode(value));
        return '&';
    }
}
