/*
 * Settings bundle for ImageCache; the defaults are a 5 MB memory cache (5 * 1024 * 1024 =
 * 5,242,880 bytes), a 10 MB disk cache and JPEG at quality 90.
 */
package afzkl.development.mVideoPlayer.imageloader;

import android.graphics.Bitmap;

public class CacheParams {

    public String cacheDirectory;
    public int memoryCacheSize = 1024 * 1024 * 5;
    public int diskCacheSize = 1024 * 1024 * 10;
    public Bitmap.CompressFormat compressFormat = ImageCache.compressFormat;
    public int compressQuality = 90;
    public boolean memoryCacheEnabled = true;
    public boolean diskCacheEnabled = true;
    public boolean clearDiskOnStart = false;

    public CacheParams(String cacheDirectory) {
        this.cacheDirectory = cacheDirectory;
    }
}
