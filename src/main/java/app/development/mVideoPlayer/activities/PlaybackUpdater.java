/*
 * Refreshes player chrome on each run. It times out the options-menu flag after 10 s without
 * interaction and hides the media bar and action bar after 3 s. While playing, it updates seek
 * progress and redraws the clock and elapsed-time fields. Each run re-posts
 * activity.progressUpdater one second later.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.util.MediaUtils;

import android.os.SystemClock;
import android.text.format.DateFormat;

class PlaybackUpdater implements Runnable {

	final VideoPlayerActivity activity;

	PlaybackUpdater(VideoPlayerActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		long t = SystemClock.elapsedRealtime();
		if (activity.optionsMenuShowing) {
			if (t - activity.lastInteractionTime > 10000L) {
				activity.optionsMenuShowing = false;
			}
		}
		if (!activity.mediaBarFragment.isHidden() || activity.getActionBar().isShowing()) {
			// A pressed seek bar holds off auto-hide. For example, a last interaction at 1000 ms
			// and now at 4500 ms gives 3500 > 3000, so the bar hides.
			if (!activity.mediaBarFragment.getSeekBar().isPressed() && t - activity.lastInteractionTime > 3000L) {
				activity.hideMediaBar();
				if (activity.optionsMenuShowing) {
					// Keep the overlay while a menu or preview is open
				}
				else {
					activity.hideActionBar();
				}
			}
		}
		if (activity.videoSurface.isPlaying()) {
			// Progress is not pushed while the bar is pressed or hidden or a gesture is still
			// down, so it does not overwrite what the user is doing.
			if (!activity.mediaBarFragment.getSeekBar().isPressed() && !activity.mediaBarFragment.isHidden() && !activity.gestureHandler.isStillDown()) {
				activity.mediaBarFragment.setProgress(activity.videoSurface.getCurrentPosition());
				activity.mediaBarFragment.getSeekBar().setSecondaryProgress(activity.videoSurface.getCurrentPosition());
			}
		}
		if (activity.infoClock) {
			if (DateFormat.is24HourFormat(activity)) {
				activity.infoView3.setText(activity.clockFormat24h.format(System.currentTimeMillis()));
			}
			else {
				activity.infoView3.setText(activity.clockFormat12h.format(System.currentTimeMillis()));
			}
		}
		if (activity.infoElapsedTime) {
			activity.infoView1.setText(MediaUtils.formatTime(activity.videoSurface.getCurrentPosition()) + " / " + MediaUtils.formatTime(activity.videoSurface.getDuration()));
		}
		activity.videoSurface.postDelayed(activity.progressUpdater, 1000L);
	}

}
