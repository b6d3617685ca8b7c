/*
 * LRU memory cache of bitmaps whose capacity is counted in the byte size from
 * MemoryUtils.getBitmapSize rather than in entries; keys must be String and values Bitmap.
 */
package afzkl.development.mVideoPlayer.imageloader;

import android.graphics.Bitmap;

class BitmapLruCache extends android.util.LruCache {

    final ImageCache cache;

    BitmapLruCache(ImageCache cache, int size) {
        super(size);
        this.cache = cache;
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return bitmapSize((String) key, (Bitmap) value);
    }

    protected int bitmapSize(String key, Bitmap bitmap) {
        return MemoryUtils.getBitmapSize(bitmap);
    }

}
