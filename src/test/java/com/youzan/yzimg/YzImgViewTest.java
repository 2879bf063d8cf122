/*
 * Serves a 64 by 48 red PNG from a local HttpServer and loads it into YzImgView through
 * ImageLoader, waiting on the load callback while idling the main looper. The good path must show
 * the decoded bitmap with its real size and colour. A 404 must fail with an IOException and leave
 * the view without a drawable.
 */
package com.youzan.yzimg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Native graphics mode gives real bitmap encoding, decoding and pixels, so getPixel below reads
 * the actual colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YzImgViewTest {

    private HttpServer server;
    private String baseUrl;

    @Before
    public void setUp() throws Exception {
        Bitmap red = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        // Port 0 lets the system pick a free loopback port; baseUrl is built from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/red.png");
            // Only /red.png is served; every other path gets 404, and the length -1 sends no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        // The ImageLoader singleton is initialised with the application before any view loads.
        ImageLoader.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Loads url into a new view and waits for the callback; returns "loaded" or the error. */
    private Object load(YzImgView view, String url) throws InterruptedException {
        // Holds "loaded" or the failure. On timeout it stays null, which makes the caller's
        // assertion fail.
        final AtomicReference<Object> outcome = new AtomicReference<>();
        view.loadUrlWithListener(url, new ImageLoadCallback() {
            @Override
            public void onLoaded() {
                outcome.set("loaded");
            }

            @Override
            public void onFailed(Throwable e) {
                outcome.set(e);
            }
        });
        long deadline = System.currentTimeMillis() + 30000;
        // Loops until either callback runs or 30 s pass, idling the main looper each round so
        // callbacks posted there can run.
        while (outcome.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return outcome.get();
    }

    @Test
    public void imageUrlLoadsIntoView() throws Exception {
        YzImgView view = new YzImgView(RuntimeEnvironment.getApplication());
        assertEquals("loaded", load(view, baseUrl + "/red.png"));
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        // Pixel (10, 10) lies inside the 64 by 48 image, which is red throughout.
        assertEquals(Color.RED, shown.getPixel(10, 10));
    }

    @Test
    public void missingImageReportsFailureAndShowsNothing() throws Exception {
        YzImgView view = new YzImgView(RuntimeEnvironment.getApplication());
        assertTrue(load(view, baseUrl + "/gone.png") instanceof java.io.IOException);
        // After the failure the view has no drawable.
        assertNull(view.getDrawable());
    }
}
