/*
 * Builds fixed-size list thumbnails framed by a nine-patch. processBitmap stretches the input into
 * the frame's padded content area, adds a folder icon at its bottom-right corner when filePath is
 * a directory, draws the frame on top and recycles the input; it returns null if the input is
 * null. getNoThumbBitmap repeats that layout with the no_thumb nine-patch as the fill. Both set
 * bounds on the shared mFrame before reading its padding, so each call fixes the geometry it uses.
 */
package afzkl.development.mVideoPlayer.imageloader.bitmapprocessor;

import afzkl.development.mVideoPlayer.R;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.io.File;

public class ThumbnailProcessor extends BitmapProcessor {

	public ThumbnailProcessor(Resources res) {
		// The superclass receives -1, and the frame is loaded into this class's own
		// NinePatchDrawable field instead.
		super(res, -1);

		mFrame = (NinePatchDrawable) res.getDrawable(R.drawable.thumb_frame);
		mFolderIcon = BitmapFactory.decodeResource(res,
				R.drawable.ic_folder_small);
	}

	public static final int WIDTH = 95;
	public static final int HEIGHT = 73;

	private NinePatchDrawable mFrame;

	private Bitmap mFolderIcon;

	private Paint mPaint = new Paint();

	@Override
	public Bitmap processBitmap(Bitmap bitmap, String filePath) {
		Bitmap mOutput = null;

		if (bitmap != null && mFrame != null) {

			boolean isFolder = filePath != null
					&& new File(filePath).isDirectory();

			mOutput = Bitmap.createBitmap(dpToPx(WIDTH), dpToPx(HEIGHT),
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(mOutput);

			mFrame.setBounds(0, 0, mOutput.getWidth(), mOutput.getHeight());

			Rect padding = new Rect();
			mFrame.getPadding(padding);

			// With a 95 by 73 pixel output and 3 pixels of padding per side, dest runs from (3,3)
			// to (92,70).
			Rect dest = new Rect(mFrame.getBounds());

			dest.left += padding.left;
			dest.right -= padding.right;
			dest.top += padding.top;
			dest.bottom -= padding.bottom;

			c.drawBitmap(bitmap, null, dest, mPaint);

			if (isFolder) {

				Rect r = new Rect();
				r.bottom = dest.bottom;
				r.right = dest.right;
				// The icon keeps its own size, and its bottom-right corner meets the bottom-right
				// corner of dest.
				r.left = r.right - mFolderIcon.getWidth();
				r.top = r.bottom - mFolderIcon.getHeight();

				c.drawBitmap(mFolderIcon, null, r, mPaint);
			}

			mFrame.draw(c);

			bitmap.recycle();

		}

		return mOutput;
	}
	
	public Bitmap getNoThumbBitmap(Resources res, boolean isDirectory){
		
		NinePatchDrawable bg = (NinePatchDrawable) res.getDrawable(R.drawable.no_thumb);
		
		Bitmap mOutput = Bitmap.createBitmap(dpToPx(WIDTH), dpToPx(HEIGHT),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(mOutput);

		mFrame.setBounds(0, 0, mOutput.getWidth(), mOutput.getHeight());

		Rect padding = new Rect();
		mFrame.getPadding(padding);

		Rect dest = new Rect(mFrame.getBounds());

		dest.left += padding.left;
		dest.right -= padding.right;
		dest.top += padding.top;
		dest.bottom -= padding.bottom;
		
		bg.setBounds(dest);
		
		bg.draw(c);
		
		if (isDirectory) {

			Rect r = new Rect();
			r.bottom = dest.bottom;
			r.right = dest.right;
			r.left = r.right - mFolderIcon.getWidth();
			r.top = r.bottom - mFolderIcon.getHeight();

			c.drawBitmap(mFolderIcon, null, r, mPaint);
		}

		mFrame.draw(c);
		
		return mOutput;
	}

}
