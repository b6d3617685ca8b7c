/*
 * Records whether the system bars are showing and asks the video surface to lay itself out again.
 */
package app.development.mVideoPlayer.activities;

import android.view.View;

class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
	final VideoPlayerActivity activity;
	
	SystemUiVisibilityListener(VideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		// A visibility value of 0 means no system UI flags are set, so the bars count as visible;
		// any flag makes this false.
		activity.systemUiVisible = (visibility == 0);
		activity.videoSurface.requestLayout();
	}
}
