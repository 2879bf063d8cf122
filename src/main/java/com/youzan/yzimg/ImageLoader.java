/*
 * load first checks the LruCache under a key of the URL plus the requested size, and answers
 * synchronously on a hit. Otherwise a pool thread reads the whole source into memory, decodes it
 * with power-of-two subsampling, caches the bitmap and posts the bitmap or the error to
 * YzImgView.onImageLoaded on the main thread. Until init runs the cache is null, so every load
 * goes to the source.
 */
package com.youzan.yzimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images for YzImgView off the main thread: http(s) URLs, content:// and file:// URIs and
 * plain file paths, scaled down to the size asked for. Once init has run, decoded images are kept
 * in a memory cache.
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();
    private static final int TIMEOUT_MS = 15000;

    /**
     * At most three images load at once; further requests wait in the executor's unbounded queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private LruCache<String, Bitmap> cache;

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The limit is one eighth of the maximum heap in bytes, counted with sizeOf, e.g. 64 MB
        // for a 512 MB heap. Calling init again replaces the cache and drops everything in it.
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    void load(final YzImgView view, final String url, final int width, final int height,
            final ImageLoadCallback callback) {
        // The size is part of the key, so the same URL asked for at 100x100 and at 200x200 is
        // decoded and cached twice.
        final String key = url + "@" + width + "x" + height;
        Bitmap cached = cache == null ? null : cache.get(key);
        if (cached != null) {
            // A cache hit calls back synchronously on the calling thread, with no error.
            view.onImageLoaded(url, cached, null, callback);
            return;
        }
        final Context context = view.getContext().getApplicationContext();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable error = null;
                // Catching Throwable means an OutOfMemoryError during decoding also becomes the
                // reported failure instead of ending the pool thread's task uncaught.
                try {
                    bitmap = decode(read(context, url), width, height);
                    if (cache != null) {
                        cache.put(key, bitmap);
                    }
                } catch (Throwable e) {
                    error = e;
                }
                final Bitmap result = bitmap;
                final Throwable failure = error;
                // YzImgView is called only from the main looper, whatever the outcome.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        view.onImageLoaded(url, result, failure, callback);
                    }
                });
            }
        });
    }

    private static byte[] read(Context context, String url) throws IOException {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        InputStream in;
        HttpURLConnection connection = null;
        // The scheme match ignores case. A string with no scheme is opened as a file path, and any
        // other scheme, such as content or file, goes to the ContentResolver.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            // Only 200 counts as success; any other status disconnects at once and fails the load.
            if (code != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new IOException("HTTP " + code + " for " + url);
            }
            in = connection.getInputStream();
        } else if (scheme == null) {
            in = new FileInputStream(url);
        } else {
            in = context.getContentResolver().openInputStream(uri);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The whole body is buffered because decode reads the bytes twice, once for bounds and
            // once for pixels.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed and the connection dropped even when reading throws.
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Decodes at the largest power-of-two reduction that still covers width x height. */
    private static Bitmap decode(byte[] data, int width, int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only outWidth and outHeight are filled here. For bytes that are not an image they are
        // -1, so the loop below ends at once and the second decode returns null.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = 1;
        if (width > 0 && height > 0) {
            // Doubles while the next halving still covers the target. For a 4000x3000 image at
            // 500x500, 2 gives 2000x1500 and 4 gives 1000x750; 8 would give 500x375, and 375 <
            // 500, so sampleSize stays 4. A width or height of 0 keeps the full size.
            while (options.outWidth / (sampleSize * 2) >= width
                    && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // A null bitmap becomes an IOException, so callers see a failure instead of a null image.
        if (bitmap == null) {
            throw new IOException("not an image");
        }
        return bitmap;
    }
}
