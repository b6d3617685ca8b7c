/*
 * Keeps ExpandableLayout's animating and expanded flags in step with one expand or collapse
 * animation. When the animation stops, it returns the child to wrap-content sizing.
 */
package afzkl.development.mVideoPlayer.views;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

class ExpandAnimatorListener implements Animator.AnimatorListener {
	final ExpandableLayout layout;
	private final ViewGroup.LayoutParams params;
	private final View target;

	ExpandAnimatorListener(ExpandableLayout layout, ViewGroup.LayoutParams params,
			View target) {
		this.layout = layout;
		this.params = params;
		this.target = target;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		// A cancelled run leaves expanded as it was.
		layout.animating = false;
		// Restoring WRAP_CONTENT lets the next onMeasure measure the child at its natural height
		// and recheck whether it is still expandable.
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		target.setLayoutParams(params);
		layout.requestLayout();
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		layout.animating = false;
		// Only a finished run flips the state, which onClick reads to pick the next direction.
		layout.expanded = !layout.expanded;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		target.setLayoutParams(params);
		layout.requestLayout();
	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

	@Override
	public void onAnimationStart(Animator animation) {
		layout.animating = true;
	}
}
