package afzkl.development.mVideoPlayer.imageloader;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Sizes for the bitmap memory cache.
 */
public class MemoryUtils {

    public static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    /**
     * The heap size of one application on this device, in megabytes.
     */
    public static int getMemoryClass(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }
}
