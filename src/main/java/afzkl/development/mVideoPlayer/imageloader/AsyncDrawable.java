/*
 * Placeholder drawable that ties an ImageView to its pending BitmapWorkerTask; the weak reference
 * lets the task be collected, after which getTask returns null.
 */
package afzkl.development.mVideoPlayer.imageloader;

import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

class AsyncDrawable extends ColorDrawable {

    private final WeakReference taskReference;

    public AsyncDrawable(int i, BitmapWorkerTask bitmapWorkerTask) {
        super(i);
        taskReference = new WeakReference(bitmapWorkerTask);
    }

    public BitmapWorkerTask getTask() {
        return (BitmapWorkerTask) taskReference.get();
    }

}
