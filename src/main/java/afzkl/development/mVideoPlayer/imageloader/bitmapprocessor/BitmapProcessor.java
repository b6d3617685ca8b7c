package afzkl.development.mVideoPlayer.imageloader.bitmapprocessor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Turns a loaded bitmap into the one shown, usually by drawing it into a frame bitmap.
 */
public abstract class BitmapProcessor {

	protected Bitmap mFrame;
	protected final float mDensity;

	public BitmapProcessor(float density, Bitmap frame) {
		mDensity = density;
		mFrame = frame;
	}

	/**
	 * A frame id of -1 means no frame.
	 */
	public BitmapProcessor(Resources res, int frameResId) {
		mDensity = res.getDisplayMetrics().density;
		if (frameResId != -1)
			mFrame = BitmapFactory.decodeResource(res, frameResId);
	}

	public abstract Bitmap processBitmap(Bitmap bitmap, String filePath);

	public Bitmap processBitmap(Bitmap bitmap) {
		return processBitmap(bitmap, null);
	}

	protected int dpToPx(int dp) {
		return (int) (dp * mDensity + 0.5f);
	}

	protected float dpToPx(float dp) {
		return dp * mDensity;
	}
}
