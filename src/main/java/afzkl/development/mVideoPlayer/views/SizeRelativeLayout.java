/*
 * Reports each size change of the layout to one listener, after RelativeLayout has handled it.
 */
package afzkl.development.mVideoPlayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells a listener its new size whenever it changes.
 */
public class SizeRelativeLayout extends RelativeLayout {

	private SizeChangeListener listener;

	public SizeRelativeLayout(Context context) {
		super(context);
	}

	public SizeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SizeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSizeChangedListener(SizeChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no listener set, the change is only handled by the base class. The old size is not
		// passed on.
		if (listener != null)
			listener.onSizeChanged(w, h);
	}
}
