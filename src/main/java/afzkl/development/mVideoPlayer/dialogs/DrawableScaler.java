/*
 * Fits a drawable into a fixed width-by-height box and returns the result. Smaller images are
 * centered unscaled, larger ones are shrunk with their aspect ratio kept and then centered, both
 * drawn into a new bitmap. Drawables without an intrinsic size, and ones that already fill the
 * box, come back unchanged. Every call reuses the same Canvas and Rect.
 */
package afzkl.development.mVideoPlayer.dialogs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.DisplayMetrics;

class DrawableScaler {
	private final int width;
	private final int height;
	private final Rect bounds;
	private final DisplayMetrics metrics;
	private final Canvas canvas;

	public DrawableScaler(final int width, final int height, final DisplayMetrics metrics) {
		this.bounds = new Rect();
		this.canvas = new Canvas();
		// Clears dithering and turns on bitmap filtering, so scaled images are drawn smoothly.
		this.canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG,
				Paint.FILTER_BITMAP_FLAG));
		this.metrics = metrics;

		this.width = width;
		this.height = height;
	}

	public Drawable scale(final Drawable source) {
		int width = this.width;
		int height = this.height;

		// A PaintDrawable is forced to the box size, so it later counts as fitting exactly and is
		// returned as it is.
		if (source instanceof PaintDrawable) {
			PaintDrawable painter = (PaintDrawable) source;
			painter.setIntrinsicWidth(width);
			painter.setIntrinsicHeight(height);
		} else if (source instanceof BitmapDrawable) {
			final BitmapDrawable bitmapDrawable = (BitmapDrawable) source;
			final Bitmap bitmap = bitmapDrawable.getBitmap();
			// Bitmaps with no density get the display's density, so their intrinsic size is scaled
			// before it is measured.
			if (bitmap.getDensity() == Bitmap.DENSITY_NONE) {
				bitmapDrawable.setTargetDensity(metrics);
			}
		}

		int sourceWidth = source.getIntrinsicWidth();
		int sourceHeight = source.getIntrinsicHeight();

		// Drawables reporting no intrinsic size skip all resizing and are returned unchanged.
		if (sourceWidth > 0 && sourceHeight > 0) {
			// There are intrinsic sizes.
			float ratio;
			if (width >= sourceWidth && height >= sourceHeight) {
				// Strictly smaller on both sides: centered on a new box-sized bitmap. With a 48x48
				// box and a 32x32 icon, left and top are both 8. A 48x30 icon fills one side
				// exactly and is returned unchanged instead.
				if (sourceWidth < width && sourceHeight < height) {
					final Bitmap.Config c = Bitmap.Config.ARGB_8888;
					final Bitmap b = Bitmap.createBitmap(this.width, this.height, c);
					final Canvas canvas = this.canvas;
					canvas.setBitmap(b);

					// The original bounds are saved and put back after drawing.
					bounds.set(source.getBounds());
					int left = (width - sourceWidth) / 2;
					int top = (height - sourceHeight) / 2;
					source.setBounds(left, top, left + sourceWidth, top + sourceHeight);
					source.draw(canvas);
					source.setBounds(bounds);

					final BitmapDrawable dr = new BitmapDrawable(b);
					dr.setTargetDensity(metrics);
					return dr;
				}
				return source;
			}

			// A source larger than the box on either side is shrunk to fit. A 96x64 source in a
			// 48x48 box gives ratio 1.5, height 32 and width 48, and is drawn at left 0, top 8. A
			// square source keeps the box size.
			ratio = (float) sourceWidth / sourceHeight;

			if (sourceWidth > sourceHeight) {
				height = (int) (width / ratio);
			} else if (sourceHeight > sourceWidth) {
				width = (int) (height * ratio);
			}

			final Bitmap.Config c;
			// Opaque sources can use RGB_565; anything else keeps alpha with ARGB_8888.
			if (source.getOpacity() != PixelFormat.OPAQUE) c = Bitmap.Config.ARGB_8888;
			else c = Bitmap.Config.RGB_565;

			// The bitmap is always the full box size; only the area drawn into it is the scaled
			// size.
			final Bitmap b = Bitmap.createBitmap(this.width, this.height, c);
			final Canvas canvas = this.canvas;
			canvas.setBitmap(b);

			bounds.set(source.getBounds());
			int left = (this.width - width) / 2;
			int top = (this.height - height) / 2;
			source.setBounds(left, top, left + width, top + height);
			source.draw(canvas);
			source.setBounds(bounds);

			final BitmapDrawable dr = new BitmapDrawable(b);
			dr.setTargetDensity(metrics);
			return dr;
		}
		return source;
	}
}
