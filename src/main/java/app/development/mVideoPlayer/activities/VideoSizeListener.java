/*
 * Keeps the player's stored screen size in step with size changes, which the gesture code uses for
 * its edge zones and drag scaling, and then refreshes the duration text.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.views.SizeChangeListener;

class VideoSizeListener implements SizeChangeListener {
	final VideoPlayerActivity activity;
	
	VideoSizeListener(VideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSizeChanged(int w, int h) {
		activity.screenWidth = w;
		activity.screenHeight = h;
		App.logDebug("onSizeChanged() Dimen: " + activity.screenWidth + "x" + activity.screenHeight);
		// Each size change resets the duration label from the surface, since the media bar may
		// have been rebuilt for the new size.
		activity.mediaBarFragment.setDurationText(activity.videoSurface.getDuration());
	}
}
