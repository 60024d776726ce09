/*
 * Application subclass that exposes itself through a static instance and lazily builds the one
 * Volley request queue and the one image loader the app shares. onCreate must have run before
 * getInstance is called or before GlobalStuffs.imagepath, the sponsor image folder, is used.
 * getAds turns a screen's saved JSON preference into an AdsClass.
 */
package app.mivaro.tieconkerala;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import app.mivaro.tieconkerala.model.AdsClass;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class AppController extends Application {
    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so anything reached from here on can call getInstance; before onCreate
        // runs it returns null.
        mInstance = this;
        GlobalStuffs.imagepath = getExternalFilesDir("sponsors").getPath();
    }

    public static AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(this);
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // The tag is set before queuing, so cancelAll with the same tag can reach this request.
        req.setTag(tag);
        addToRequestQueue(req);
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // With the default entry size of one, the cache holds at most 20 bitmaps and drops the
            // least recently used first.
            final LruCache<String, Bitmap> cache = new LruCache<>(20);
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    /* the ad saved for that screen, as JSON with img_link and web_link; null when none is saved */
    public AdsClass getAds(String screen, Context context) {
        String saved = context.getSharedPreferences(GlobalStuffs.PrefName, Context.MODE_PRIVATE).getString(screen, null);
        if (saved == null)
            return null;
        try {
            JSONObject ad = new JSONObject(saved);
            // A missing img_link gives a null image link, and a missing web_link gives an empty
            // string.
            return new AdsClass(ad.optString("img_link", null), ad.optString("web_link", ""));
        } catch (JSONException e) {
            // Text that does not parse is treated the same as no saved ad.
            return null;
        }
    }
}
