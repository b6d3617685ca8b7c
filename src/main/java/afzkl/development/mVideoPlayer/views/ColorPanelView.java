/*
 * Draws a rectangle filled with the current colour and outlined by a grey 2-pixel stroke. setColor
 * triggers a redraw, and setMaxWidthDp caps the width that onMeasure reports.
 */
package afzkl.development.mVideoPlayer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A bordered rectangle filled with one colour, at most maxWidth wide.
 */
public class ColorPanelView extends View {

	private int color = Color.BLACK;
	/**
	 * Pixel cap on the measured width; -1, or any value not above 0, means no cap.
	 */
	private int maxWidthPx = -1;
	private final Paint fillPaint = new Paint();
	private final Paint borderPaint = new Paint();

	public ColorPanelView(Context context) {
		this(context, null);
	}

	public ColorPanelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorPanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		borderPaint.setColor(0xFF6E6E6E);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	public int getColor() {
		return color;
	}

	public void setMaxWidthDp(int dp) {
		maxWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
		// Layout is requested so that onMeasure runs again with the new cap.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth();
		// Only narrows: a measured width of 300 with a cap of 200 becomes 200, and the height
		// stays as measured.
		if (maxWidthPx > 0 && w > maxWidthPx)
			setMeasuredDimension(maxWidthPx, getMeasuredHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		fillPaint.setColor(color);
		// Inset by one pixel so the 2-pixel border, which is centred on the line, stays inside the
		// view.
		canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, fillPaint);
		canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, borderPaint);
	}
}
