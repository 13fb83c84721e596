/*
 * Puts web images into ImageViews: a cache hit is shown at once, and otherwise the placeholder
 * goes in while one of three pool threads downloads the bitmap. The finished bitmap enters the
 * shared cache and is posted to the main thread, where it is set only if the view still waits for
 * that same url. The cache and the pool are static and shared by every ImageLoader, while each
 * instance keeps its own map of views to urls.
 */
package images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import es.rentador.congresoaecc.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from the web in ImageViews: Config.ID_ICONO_NO_IMAGE until the image arrives, the
 * download off the UI thread, and a memory cache that the three-argument form can skip.
 */
public class ImageLoader {

    /**
     * Keyed by the exact url string; the synchronized wrapper lets pool threads write while the UI
     * thread reads.
     */
    private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * At most three downloads run at once across the whole app, and further requests queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    /** The url each view waits for: a recycled row shows only its last request. */
    private final Map<ImageView, String> requested = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * Results are posted here because an ImageView may only be changed on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The context is not used.
     */
    public ImageLoader(Context context) {
    }

    public void displayImage(String url, ImageView view) {
        displayImage(url, view, false);
    }

    /**
     * skipCache only skips the lookup: the fresh download still replaces the cached bitmap, so a
     * later cached call gets the new image.
     */
    public void displayImage(final String url, final ImageView view, boolean skipCache) {
        // Recorded first, even on a cache hit, so an older download still running for this view
        // finds a different url and leaves the view alone.
        requested.put(view, url);
        Bitmap cached = skipCache ? null : cache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // Replaces whatever a recycled view still shows until this download ends.
        view.setImageResource(Config.ID_ICONO_NO_IMAGE);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                // A failed or undecodable download leaves the placeholder and caches nothing, so
                // the next call for the url tries again.
                if (bitmap == null) return;
                cache.put(url, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a row asks for a.png, is recycled and asks for b.png before
                        // a.png arrives; a.png is cached but not shown, because the view now maps
                        // to b.png.
                        if (url.equals(requested.get(view))) view.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    /**
     * Returns null on any exception or timeout, and also when decodeStream cannot decode the body.
     */
    private static Bitmap download(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds each for connecting and reading, so a stalled server frees its pool
            // thread.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
