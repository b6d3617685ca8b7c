/*
 * Composites a poster under a gloss frame: processBitmap stretches the input into the frame's
 * area, inset a few dp on each side, draws the frame over it and returns a new frame-sized bitmap.
 * It returns null when either bitmap is null. The input is recycled, so callers must not reuse it.
 */
package afzkl.development.mVideoPlayer.imageloader.bitmapprocessor;

import afzkl.development.mVideoPlayer.R;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class LargePosterProcessor extends BitmapProcessor {

	public LargePosterProcessor(float screenDensity, Bitmap frame) {
		super(screenDensity, frame);

		// Field initialisers run after super returns, so mPaint already exists when init() is
		// called.
		init();
	}

	public LargePosterProcessor(Resources res) {
		super(res, R.drawable.list_poster_gloss_large);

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
			Rect dest = new Rect(dpToPx(4), (int) dpToPx(3.5f), mFrame
					.getWidth()
					- dpToPx(4), mFrame.getHeight() - dpToPx(5));

			c.drawBitmap(bitmap, source, dest, mPaint);
			c.drawBitmap(mFrame, 0, 0, mPaint);

			bitmap.recycle();
		}

		return mOutput;

	}

}
