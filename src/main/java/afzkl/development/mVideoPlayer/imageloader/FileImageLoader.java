/*
 * Loads poster images from the app's external poster directory, decoding each file down-sampled to
 * about the requested size. loadBitmap maps the data to "<data>.jpg" in that directory.
 * decodeSampledBitmap reads the dimensions first, picks a sample size with calculateSampleSize,
 * then decodes the pixels.
 */
package afzkl.development.mVideoPlayer.imageloader;

import afzkl.development.mVideoPlayer.util.Directories;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class FileImageLoader extends ImageLoader {

    protected int reqWidth;
    protected int reqHeight;

    public FileImageLoader(Context context, int reqWidth, int reqHeight) {
        super(context);
        setSize(reqWidth, reqHeight);
    }

    /**
     * Starts from the ratio of the shorter side to its request, then grows until the pixel count
     * is at most twice the requested area; e.g. 4000x3000 with a 400x300 request gives
     * round(3000/300)=10, and 12,000,000/100=120,000 is within 240,000, so 10 is kept.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }

            // Keep increasing the sample size while the decoded image would
            // still exceed twice the requested pixel count.

            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    private Bitmap loadPoster(String path) {
        final File file = new File(Directories.getExternalDir(context, Directories.posterDir), path + ".jpg");
        return decodeSampledBitmap(file.getPath(), reqWidth, reqHeight);
    }

    /**
     * Synchronized on the class, so decodes from concurrent tasks run one at a time.
     */
    public static synchronized Bitmap decodeSampledBitmap(
            String pathName, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(pathName, options);
    }

    @Override
    protected Bitmap loadBitmap(Object data) {
        return loadPoster(String.valueOf(data));
    }

    public void setSize(int reqWidth, int reqHeight) {
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
    }

    @Override
    protected String keyFor(Object data) {
        // The cache key is the data string itself, the same stem used for the file name.
        return String.valueOf(data);
    }

}
