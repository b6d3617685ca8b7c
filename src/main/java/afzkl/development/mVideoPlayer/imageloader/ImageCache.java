/*
 * In-memory bitmap cache keyed by string, kept across activity re-creation by storing it in a
 * retained fragment. getInstance returns the retained cache or builds one from CacheParams. When
 * memory caching is disabled, memoryCache stays null, so getBitmap returns null and putBitmap does
 * nothing.
 */
package afzkl.development.mVideoPlayer.imageloader;

import afzkl.development.mVideoPlayer.App;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

public class ImageCache {

    /**
     * Read by the CacheParams field default.
     */
    static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private android.util.LruCache memoryCache;

    public ImageCache(Context context, CacheParams cacheParams) {
        initCache(context, cacheParams);
    }

    public static ImageCache getInstance(Activity activity, CacheParams cacheParams) {
        // The retained fragment outlives configuration changes, so a rotated activity reuses the
        // same cache instead of refilling it.
        final RetainFragment retainFragment = RetainFragment.getRetainFragment(activity.getFragmentManager());
        ImageCache cache = (ImageCache) retainFragment.getRetained();
        if (cache == null) {
            App.logDebug("!!!Create new cache!!!");
            cache = new ImageCache(activity, cacheParams);
            retainFragment.setRetained(cache);
        }
        return cache;
    }

    public static ImageCache getInstance(Activity activity, String uniqueName) {
        final CacheParams cacheParams = new CacheParams(uniqueName);
        return getInstance(activity, cacheParams);
    }

    private void initCache(Context context, CacheParams cacheParams) {
        if (cacheParams.memoryCacheEnabled) {
            memoryCache = new BitmapLruCache(this, cacheParams.memoryCacheSize);
        }
    }

    public Bitmap getBitmap(String key) {
        Bitmap bitmap = null;
        if (memoryCache != null) {
            bitmap = (Bitmap) memoryCache.get(key);
            if (bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }

    public void clear() {
        memoryCache.evictAll();
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            if (memoryCache != null) {
                // Stores only when get(key) yields null for this key.
                if (memoryCache.get(key) == null) {
                    memoryCache.put(key, bitmap);
                }
            }
        }
    }

}
