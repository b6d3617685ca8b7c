/*
 * Keeps the colour as hue, saturation and value in one array. Touches change it, onDraw renders it
 * and getColor converts it to an opaque int. The left part is a bitmap of saturation across and
 * value down for the current hue. The right part is a bar of all hues. Both sizes come from the
 * view size and the display density. A touch that starts in one part keeps editing that part until
 * the next down event.
 */
package afzkl.development.mVideoPlayer.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An opaque colour picker: a saturation/value square with a hue bar on its right. Touching either
 * changes the colour and tells the listener.
 */
public class ColorPickerView extends View {

	/**
	 * Starts as white: hue 0, saturation 0, value 1.
	 */
	private final float[] hsv = { 0f, 0f, 1f };
	private ColorSelectedListener listener;
	private final PickerBuffer buffer = new PickerBuffer(this);
	private final Paint paint = new Paint();
	private final Paint markerPaint = new Paint();
	/** Which part a touch started in: 0 none, 1 square, 2 hue bar */
	private int dragTarget = 0;

	public ColorPickerView(Context context) {
		this(context, null);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Density scales the bar, the gap, the markers and the stroke, so a 30 dp bar is 60 px at
		// density 2.
		buffer.scale = context.getResources().getDisplayMetrics().density;
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(2 * buffer.scale);
		markerPaint.setColor(Color.WHITE);
	}

	public void setOnColorChangedListener(ColorSelectedListener listener) {
		this.listener = listener;
	}

	public void setColor(int color) {
		Color.colorToHSV(color, hsv);
		buffer.bitmap = null;
		invalidate();
	}

	public int getColor() {
		return Color.HSVToColor(hsv);
	}

	private float barWidth() {
		return 30 * buffer.scale;
	}

	private float gap() {
		return 10 * buffer.scale;
	}

	private float squareWidth() {
		// At least 1, so the bitmap can be created and the touch arithmetic never divides by zero.
		return Math.max(1, getWidth() - barWidth() - gap());
	}

	/** Renders the square for the current hue into the buffer bitmap */
	private void renderSquare(int w, int h) {
		if (buffer.bitmap == null || buffer.bitmap.getWidth() != w || buffer.bitmap.getHeight() != h) {
			buffer.bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			buffer.canvas = new Canvas(buffer.bitmap);
		}
		int[] pixels = new int[w * h];
		float[] c = { hsv[0], 0f, 0f };
		for (int y = 0; y < h; y++) {
			// Value runs from 1 at the top row to 1/h at the bottom row, and saturation from 0 at
			// the left. With w = 100, column 50 has saturation 0.5.
			c[2] = 1f - (float) y / h;
			for (int x = 0; x < w; x++) {
				c[1] = (float) x / w;
				pixels[y * w + x] = Color.HSVToColor(c);
			}
		}
		buffer.bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = (int) squareWidth();
		int h = Math.max(1, getHeight());
		renderSquare(w, h);
		canvas.drawBitmap(buffer.bitmap, 0, 0, null);
		canvas.drawCircle(hsv[1] * w, (1f - hsv[2]) * h, 6 * buffer.scale, markerPaint);

		float left = w + gap();
		float[] c = { 0f, 1f, 1f };
		for (int y = 0; y < h; y++) {
			// Hue runs from 0 at the top to just under 360 at the bottom, matching the mapping
			// onTouchEvent uses.
			c[0] = 360f * y / h;
			paint.setColor(Color.HSVToColor(c));
			canvas.drawLine(left, y, left + barWidth(), y, paint);
		}
		float hy = hsv[0] / 360f * h;
		canvas.drawRect(left, hy - 2 * buffer.scale, left + barWidth(), hy + 2 * buffer.scale, markerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		float w = squareWidth();
		float h = Math.max(1, getHeight());
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			dragTarget = x <= w ? 1 : (x >= w + gap() ? 2 : 0);
		if (dragTarget == 1) {
			hsv[1] = Math.max(0f, Math.min(1f, x / w));
			hsv[2] = Math.max(0f, Math.min(1f, 1f - y / h));
		} else if (dragTarget == 2) {
			// Kept below 360; with h = 200, a touch at y = 50 gives hue 90.
			hsv[0] = Math.max(0f, Math.min(359.9f, 360f * y / h));
		} else {
			return super.onTouchEvent(event);
		}
		invalidate();
		if (listener != null)
			listener.onColorSelected(getColor());
		return true;
	}
}
