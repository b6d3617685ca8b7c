/*
 * Drives each frame of an expand or collapse. It maps the animator's 0-to-1 fraction to a pixel
 * height for the child and a rotation for the toggle icon.
 */
package afzkl.development.mVideoPlayer.views;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

class ExpandAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

	final ExpandableLayout layout;

	private final int endHeight;
	private final int startHeight;
	private final ViewGroup.LayoutParams params;
	private final View target;

	ExpandAnimatorUpdateListener(ExpandableLayout layout, int endHeight,
			int startHeight, ViewGroup.LayoutParams params, View target) {
		this.layout = layout;
		this.endHeight = endHeight;
		this.startHeight = startHeight;
		this.params = params;
		this.target = target;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		Float value = (Float) animation.getAnimatedValue();

		// Expanding uses height = start + round(f * diff). For example, 100 to 400 at f = 0.5
		// gives 250, and the icon turns from 0 to -180 degrees.
		if (endHeight > startHeight) {
			layout.toggleIcon.setRotation(-180f * value);
			float diff = endHeight - startHeight;
			params.height = Math.round(value * diff) + startHeight;
			// setLayoutParams triggers a new layout pass with this fixed height.
			target.setLayoutParams(params);
		} else {
			layout.toggleIcon.setRotation((180f * value) + 180f);
			float diff = startHeight - endHeight;
			params.height = startHeight - Math.round(value * diff);
			target.setLayoutParams(params);
		}
	}
}
