/*
 * Runs the image loader end to end against a local JDK HTTP server that serves a generated PNG at
 * /icon.png and answers 404 for any other path. The shared loader is initialised once, then load
 * is called three times in a fixed order. Each call submits an ImageViewAware task carrying a
 * Result listener, then pumps the Robolectric main looper until Result holds a bitmap or a
 * failure. The first load fills the cache, and the last runs after the server is stopped, so the
 * bitmap it gets cannot come from the network.
 */
package com.quaderia.sdk.dependencies.universalimageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import com.quaderia.sdk.dependencies.universalimageloader.core.ImageLoader;

import com.quaderia.sdk.dependencies.universalimageloader.core.ImageLoaderEngine;
import com.quaderia.sdk.dependencies.universalimageloader.core.ImageSource;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.FailReason;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.ImageViewAware;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.LoadedFrom;
import com.quaderia.sdk.dependencies.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quaderia.sdk.internal.utils.ImageLoaderProvider;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An image served over HTTP is shown in an ImageView, shown again from the cache once the server is
 * gone, and a missing image (404) reaches the listener's failure callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadingTest {

    /** Records what the loader tells a load's listener. */
    private static final class Result extends SimpleImageLoadingListener {
        /**
         * Each field stays null until its callback sets it, so done() can tell a finished load
         * from one still running.
         */
        Bitmap bitmap;
        LoadedFrom loadedFrom;
        FailReason failReason;
        View view;

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, LoadedFrom loadedFrom) {
            this.view = view;
            this.bitmap = loadedImage;
            this.loadedFrom = loadedFrom;
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            this.view = view;
            this.failReason = failReason;
        }

        /**
         * Either outcome ends a load, so a failing URL also stops the polling in load rather than
         * running out its deadline.
         */
        boolean done() {
            return bitmap != null || failReason != null;
        }
    }

    @Test
    public void loadsIntoViewThenFromCacheAndReportsMissingImage() throws Exception {
        final byte[] png = png(12, 8);
        // Port 0 lets the system pick a free port, which base reads back from getAddress; a
        // backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean found = exchange.getRequestURI().getPath().equals("/icon.png");
                // A length of -1 tells HttpServer there is no body, which suits the 404; a hit
                // sends 200 with exactly png.length bytes.
                exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
                OutputStream body = exchange.getResponseBody();
                if (found) {
                    body.write(png);
                }
                // Closing the body stream completes the exchange; until then the client keeps
                // waiting for the response to end.
                body.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        Context context = RuntimeEnvironment.getApplication();
        ((ImageLoaderEngine) ImageLoader.getInstance()).init(ImageLoaderProvider.createConfiguration(context));

        // From the network into the view
        ImageView first = new ImageView(context);
        Result firstResult = load(base + "/icon.png", first);
        assertNotNull(firstResult.bitmap);
        // 12 by 8 match png(12, 8), so the decoded bitmap keeps the served size.
        assertEquals(12, firstResult.bitmap.getWidth());
        assertEquals(8, firstResult.bitmap.getHeight());
        assertEquals(LoadedFrom.NETWORK, firstResult.loadedFrom);
        assertSame(first, firstResult.view);
        // The listener's bitmap is the very object the view now draws, so the loader set it into
        // the ImageView as well as reporting it.
        assertSame(firstResult.bitmap, ((BitmapDrawable) first.getDrawable()).getBitmap());

        // A missing image
        Result missing = load(base + "/missing.png", new ImageView(context));
        assertNotNull(missing.failReason);
        // A 404 brings no image bytes, and the test expects the failure to be typed IO_ERROR.
        assertEquals(FailReason.Type.IO_ERROR, missing.failReason.getType());

        // From the cache, with the server gone
        server.stop(0);
        ImageView second = new ImageView(context);
        Result secondResult = load(base + "/icon.png", second);
        assertNotNull(secondResult.bitmap);
        // Any source other than NETWORK passes, so a hit in any cache is accepted.
        assertNotEquals(LoadedFrom.NETWORK, secondResult.loadedFrom);
        assertEquals(12, ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth());
    }

    /** Loads the URL into the view and runs the main looper until the listener has been told. */
    private static Result load(String url, ImageView view) throws InterruptedException {
        // The listener is set on the task before submit, so no callback can fire before it is in
        // place.
        ImageViewAware task = new ImageViewAware(new ImageSource.Builder(url).build(), view);
        Result result = new Result();
        task.listener = result;
        ImageLoader.getInstance().submit(task);
        // The loop ends after 60000 ms at most; each pass sleeps 10 ms for the loader's own
        // threads, then idles the main looper so work posted there runs.
        long deadline = System.currentTimeMillis() + 60000L;
        while (!result.done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After a timeout done() is still false, and the message names the URL that never got an
        // answer.
        assertTrue("no callback for " + url, result.done());
        return result;
    }

    private static byte[] png(int width, int height) throws IOException {
        // Every pixel gets the same ARGB value; only the width and height matter to the test.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, 0xFF00AA00);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO encodes the image as PNG into memory, and the handler serves those bytes
        // unchanged.
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
