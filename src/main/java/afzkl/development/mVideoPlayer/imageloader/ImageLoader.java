/*
 * Base class for asynchronous image loading into ImageViews, where subclasses supply loadBitmap
 * for the background work and keyFor for the cache key. loadImage first checks the ImageCache. On
 * a miss it tags the view with an AsyncDrawable holding a new BitmapWorkerTask and starts it,
 * cancelling any earlier task for a different item on the same view. The task later calls
 * setImage, which fades the result in over the placeholder when fading is on.
 */
package afzkl.development.mVideoPlayer.imageloader;

import afzkl.development.mVideoPlayer.App;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

public abstract class ImageLoader {

    protected Context context;
    ImageCache cache;
    private Drawable placeholder;
    private boolean fadeIn = true;
    boolean cancelled = false;

    protected ImageLoader(Context context) {
        this.context = context;
    }

    void setImage(ImageView imageView, Bitmap bitmap) {
        if (fadeIn) {
            placeholder.setBounds(0, 0, imageView.getWidth(), imageView.getHeight());
            final Drawable transparent = new ColorDrawable(0);
            final Drawable[] layers = new Drawable[]{
                    transparent, new BitmapDrawable(context.getResources(), bitmap)
            };
            final TransitionDrawable drawable = new TransitionDrawable(layers);
            imageView.setImageDrawable(drawable);
            // Fades from transparent to the bitmap over 200 ms, letting the background placeholder
            // show through first.
            drawable.startTransition(200);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Recovers the task through the AsyncDrawable currently set on the view; any other drawable
     * means there is no pending task.
     */
    static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }

        return null;
    }

    /**
     * Returns false only when the view already has a task for equal data, so the caller skips a
     * duplicate load; e.g. rebinding a view to the same key leaves the running task alone.
     */
    public static boolean cancelPotentialWork(Object data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final Object bitmapData = bitmapWorkerTask.data;
            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData == null || !bitmapData.equals(data)) {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
                App.logDebug("cancelPotentialWork - cancelled work for " + data);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    protected abstract Bitmap loadBitmap(Object data);

    public void setPlaceholder(int placeholder) {
        this.placeholder = context.getResources().getDrawable(placeholder);
    }

    public void setImageCache(ImageCache cache) {
        this.cache = cache;
    }

    protected abstract String keyFor(Object data);

    public void loadImage(Object data, ImageView imageView) {
        Bitmap bitmap = null;
        if (cache != null) {
            // A cache hit is set directly, with no fade and no task.
            bitmap = cache.getBitmap(keyFor(data));
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (cancelPotentialWork(data, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(this, imageView);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(0, task);
            imageView.setImageDrawable(asyncDrawable);
            // The placeholder goes in the background because the foreground holds the task-bearing
            // AsyncDrawable.
            imageView.setBackgroundDrawable(placeholder);

            task.execute(data);
        }
    }

}
