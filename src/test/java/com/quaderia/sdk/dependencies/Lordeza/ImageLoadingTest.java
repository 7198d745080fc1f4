package com.quaderia.sdk.dependencies.Lordeza;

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

import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Flipendo_2;
import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Orchideous;
import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Reducio;
import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Tergeo;
import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Oppugno;
import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Prior_Incantato.Flipendo;
import com.quaderia.sdk.internal.utils.Silencio;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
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
    private static final class Result extends Flipendo {
        Bitmap bitmap;
        Reducio loadedFrom;
        Tergeo failReason;
        View view;

        @Override
        public void Lordeza(String imageUri, View view, Bitmap loadedImage, Reducio loadedFrom) {
            this.view = view;
            this.bitmap = loadedImage;
            this.loadedFrom = loadedFrom;
        }

        @Override
        public void Lordeza(String imageUri, View view, Tergeo failReason) {
            this.view = view;
            this.failReason = failReason;
        }

        boolean done() {
            return bitmap != null || failReason != null;
        }
    }

    @Test
    public void loadsIntoViewThenFromCacheAndReportsMissingImage() throws Exception {
        final byte[] png = png(12, 8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                boolean found = exchange.getRequestURI().getPath().equals("/icon.png");
                exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
                OutputStream body = exchange.getResponseBody();
                if (found) {
                    body.write(png);
                }
                body.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        Context context = RuntimeEnvironment.getApplication();
        ((Flipendo_2) com.quaderia.sdk.dependencies.Lordeza.Orchideous.Reducio.Tergeo()).Lordeza(Silencio.Lordeza(context));

        // From the network into the view
        ImageView first = new ImageView(context);
        Result firstResult = load(base + "/icon.png", first);
        assertNotNull(firstResult.bitmap);
        assertEquals(12, firstResult.bitmap.getWidth());
        assertEquals(8, firstResult.bitmap.getHeight());
        assertEquals(Reducio.NETWORK, firstResult.loadedFrom);
        assertSame(first, firstResult.view);
        assertSame(firstResult.bitmap, ((BitmapDrawable) first.getDrawable()).getBitmap());

        // A missing image
        Result missing = load(base + "/missing.png", new ImageView(context));
        assertNotNull(missing.failReason);
        assertEquals(Tergeo.Type.IO_ERROR, missing.failReason.getType());

        // From the cache, with the server gone
        server.stop(0);
        ImageView second = new ImageView(context);
        Result secondResult = load(base + "/icon.png", second);
        assertNotNull(secondResult.bitmap);
        assertNotEquals(Reducio.NETWORK, secondResult.loadedFrom);
        assertEquals(12, ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth());
    }

    /** Loads the URL into the view and runs the main looper until the listener has been told. */
    private static Result load(String url, ImageView view) throws InterruptedException {
        Orchideous task = new Orchideous(new Oppugno.Lordeza_2(url).Lordeza(), view);
        Result result = new Result();
        task.Flipendo = result;
        com.quaderia.sdk.dependencies.Lordeza.Orchideous.Reducio.Tergeo().Lordeza(task);
        long deadline = System.currentTimeMillis() + 60000L;
        while (!result.done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no callback for " + url, result.done());
        return result;
    }

    private static byte[] png(int width, int height) throws java.io.IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, 0xFF00AA00);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
