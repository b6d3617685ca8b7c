/*
 * Frame layout whose measured height is always its offered width times about 1.48, whatever height
 * the parent offers.
 */
package afzkl.development.mVideoPlayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RatioFrameLayout extends FrameLayout {

	public RatioFrameLayout(Context context) {
		this(context, null);
	}

	public RatioFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// For example, a width of 500 gives 740; the cast drops any fraction.
		int height = (int) (width * 1.4800000190734863);

		widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.EXACTLY);

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Children get exact specs, though measureChild still applies padding and each child's
			// layout params.
			measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
		}

		setMeasuredDimension(width, height);
	}
}
