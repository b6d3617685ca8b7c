/*
 * Applies the same compositing as the large variant, using the smaller gloss drawable and a
 * whole-number top inset; the stretched input sits under the frame and is then recycled.
 */
package afzkl.development.mVideoPlayer.imageloader.bitmapprocessor;

import afzkl.development.mVideoPlayer.R;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class SmallPosterProcessor extends BitmapProcessor {

	public SmallPosterProcessor(float screenDensity, Bitmap frame) {
		super(screenDensity, frame);

		init();
	}

	public SmallPosterProcessor(Resources res) {
		super(res, R.drawable.list_poster_gloss);

		init();
	}

	private Paint mPaint = new Paint();

	private void init() {
		mPaint.setAntiAlias(true);
	}

	@Override
	public Bitmap processBitmap(Bitmap bitmap, String filePath) {

		Bitmap mOutput = null;

		if (bitmap != null && mFrame != null) {

			mOutput = Bitmap.createBitmap(mFrame.getWidth(), mFrame.getHeight(),
					Bitmap.Config.ARGB_8888);

			Canvas c = new Canvas(mOutput);

			Rect source = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			// If the dpToPx insets come to 4, 3, 4 and 5 pixels on a 100 by 150 frame, dest spans
			// (4,3) to (96,145), so the input is stretched to 92 by 142 whatever its aspect ratio.
			Rect dest = new Rect(dpToPx(4), dpToPx(3), mFrame.getWidth()
					- dpToPx(4), mFrame.getHeight() - dpToPx(5));

			c.drawBitmap(bitmap, source, dest, mPaint);
			c.drawBitmap(mFrame, 0, 0, mPaint);

			bitmap.recycle();
		}

		return mOutput;

	}

}
