/*
 * Loads a bitmap for a URL into an ImageView, from an LRU cache when present and otherwise by an
 * HTTP download on a TaskExecutor background thread. The single shared instance comes from
 * getINSTANCE. show is the one place that touches the view, posting to the main looper so callers
 * on any thread get the view updated on the UI thread.
 */
package com.Renrivo.android.slitte.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads images in the background into ImageViews, with a small in-memory cache.
 */
public class NewImageLoader {

    private static NewImageLoader INSTANCE;

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    /**
     * The budget is counted in bytes by sizeOf: a 1000 by 1000 ARGB_8888 bitmap takes 4000 row
     * bytes times 1000 rows, close to the whole 4 MiB, so few large images fit.
     */
    private final LruCache<String, Bitmap> m_cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String _key, Bitmap _value) {
            return _value.getRowBytes() * _value.getHeight();
        }
    };

    public static synchronized NewImageLoader getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new NewImageLoader();
        }
        return INSTANCE;
    }

    /**
     * Shows the image of _url in _imageView, then calls _onLoaded (both on the UI thread);
     * on failure the view is left alone and nothing is called.
     */
    public void loadImage(final String _url, final ImageView _imageView, final ICallback _onLoaded) {
        // Keyed by the exact URL string; two requests for the same uncached URL both download.
        Bitmap cached = m_cache.get(_url);
        if (cached != null) {
            show(cached, _imageView, _onLoaded);
            return;
        }
        TaskExecutor.executeAsynchronous(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(_url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(20000);
                try (InputStream in = connection.getInputStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // Undecodable data gives null: nothing is cached, shown or called back.
                    if (bitmap != null) {
                        m_cache.put(_url, bitmap);
                        show(bitmap, _imageView, _onLoaded);
                    }
                }
            } catch (Exception ex) {
                Logger.e("Image " + _url + ": " + ex);
            } finally {
                if (connection != null) {
                    // Runs after success and failure alike, releasing the connection.
                    connection.disconnect();
                }
            }
        });
    }

    private void show(final Bitmap _bitmap, final ImageView _imageView, final ICallback _onLoaded) {
        m_handler.post(() -> {
            _imageView.setImageBitmap(_bitmap);
            if (_onLoaded != null) {
                _onLoaded.callback();
            }
        });
    }
}
