/*
 * Background task that decodes one bitmap for an ImageView through the owning ImageLoader, puts it
 * in the loader's cache, and sets it on the view on the UI thread. It holds the view weakly and
 * delivers only if the view still points back to this task, so recycled views do not receive stale
 * images.
 */
package afzkl.development.mVideoPlayer.imageloader;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

class BitmapWorkerTask extends AsyncTask {

    Object data;
    final ImageLoader loader;

    private final WeakReference imageViewReference;

    public BitmapWorkerTask(ImageLoader imageLoader, ImageView imageView) {
        super();
        loader = imageLoader;
        imageViewReference = new WeakReference(imageView);
    }

    private ImageView getAttachedImageView() {
        final ImageView imageView = (ImageView) imageViewReference.get();
        // Returns null when the view was collected or has since been given another task.
        return this == ImageLoader.getBitmapWorkerTask(imageView) ? imageView : null;
    }

    protected Bitmap decodeBitmap(Object... params) {
        // Recorded so cancelPotentialWork can compare it with a newer request for the same view.
        data = params[0];
        final String dataKey = loader.keyFor(data);
        Bitmap bitmap = null;

        if (bitmap == null && !isCancelled() && getAttachedImageView() != null && !loader.cancelled) {
            bitmap = loader.loadBitmap(data);
        }

        if (bitmap != null && loader.cache != null) {
            loader.cache.putBitmap(dataKey, bitmap);
        }

        return bitmap;
    }

    protected void deliverBitmap(Bitmap bitmap) {
        if (isCancelled() || loader.cancelled) {
            // Dropping the bitmap on cancellation keeps late results from appearing.
            bitmap = null;
        }

        final ImageView imageView = getAttachedImageView();
        if (bitmap != null && imageView != null) {
            loader.setImage(imageView, bitmap);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return decodeBitmap(params);
    }

    @Override
    protected void onPostExecute(Object bitmap) {
        deliverBitmap((Bitmap) bitmap);
    }


}
