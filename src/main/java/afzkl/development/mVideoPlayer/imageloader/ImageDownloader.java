/*
 * Loads a picture from a URL into an ImageView on a background AsyncTask, and shows the optional
 * temporary bitmap in the meantime. loadImage tags the view with the URL before it starts the
 * task. When the download ends, the task sets the bitmap only if that tag still equals its own
 * URL, so a view reused for another URL keeps the newer image. Each task reads the shared
 * processor field only while it runs, so set the processor before calling loadImage.
 */
package afzkl.development.mVideoPlayer.imageloader;

import afzkl.development.mVideoPlayer.imageloader.bitmapprocessor.BitmapProcessor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * Downloads an image in the background and shows it, run through the processor when one is set.
 * The temporary bitmap is shown until the download ends, and stays when it fails.
 */
public class ImageDownloader {
    private BitmapProcessor processor;
    private Bitmap temporaryBitmap;

    public void setBitmapProcessor(BitmapProcessor processor) {
        this.processor = processor;
    }

    public void setTemporaryBitmap(Bitmap bitmap) {
        temporaryBitmap = bitmap;
    }

    public void loadImage(String url, ImageView view) {
        if (temporaryBitmap != null)
            view.setImageBitmap(temporaryBitmap);
        view.setTag(url);
        new DownloadTask(view, url).execute();
    }

    private class DownloadTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * The reference is weak, so a pending download does not keep a discarded view alive;
         * onPostExecute then finds null and skips it.
         */
        private final WeakReference<ImageView> viewRef;
        private final String url;

        DownloadTask(ImageView view, String url) {
            viewRef = new WeakReference<ImageView>(view);
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            InputStream in = null;
            try {
                in = new URL(url).openStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // A failed decode gives null, which skips the processor and leaves the temporary
                // bitmap on screen.
                return bitmap != null && processor != null ? processor.processBitmap(bitmap, url) : bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    if (in != null)
                        in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView view = viewRef.get();
            // A later request for the same view wins.
            if (bitmap != null && view != null && url.equals(view.getTag()))
                view.setImageBitmap(bitmap);
        }
    }
}
