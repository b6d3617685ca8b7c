/*
 * Variant of FileImageLoader that decodes the thumbnail file ThumbnailCache assigns to a video
 * path, sampled to the requested size and cached under the path string.
 */
package afzkl.development.mVideoPlayer.imageloader;

import afzkl.development.mVideoPlayer.util.ThumbnailCache;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class PathImageLoader extends FileImageLoader {

    public PathImageLoader(Context context, int reqWidth, int reqHeight) {
        super(context, reqWidth, reqHeight);
    }

    private Bitmap loadThumbnail(String path) {
        final File file = ThumbnailCache.getThumbnailFile(path, context);
        return decodeSampledBitmap(file.getPath(), reqWidth, reqHeight);
    }

    @Override
    protected Bitmap loadBitmap(Object data) {
        return loadThumbnail(String.valueOf(data));
    }

    @Override
    protected String keyFor(Object data) {
        return String.valueOf(data);
    }

}
