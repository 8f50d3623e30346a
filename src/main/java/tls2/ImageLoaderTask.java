package tls2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/**
 * Loads an image from its URL in the background into a view, through a shared cache.
 */
public class ImageLoaderTask extends AsyncTask<String, Void, Bitmap> {
    private final ImageView view;
    private final Map<String, Bitmap> cache;

    public ImageLoaderTask(ImageView view, Map<String, Bitmap> cache) {
        this.view = view;
        this.cache = cache;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // The cache is shared between tasks, so every read and write holds its lock.
        synchronized (cache) {
            // Only the first URL is used; any others are ignored.
            if (cache.containsKey(urls[0])) {
                return cache.get(urls[0]);
            }
        }
        // The download runs outside the lock, so two tasks for one URL may both fetch it. The
        // later put wins.
        try (InputStream in = new URL(urls[0]).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            synchronized (cache) {
                cache.put(urls[0], bitmap);
            }
            return bitmap;
        } catch (Exception e) {
            // Any failure gives null, which leaves the view unchanged.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
