package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.util.MediaUtils;

import android.os.SystemClock;
import android.text.format.DateFormat;

/**
 * Runs once a second on the player's queue and reposts itself at the end. It keeps going until its
 * callback is removed.
 */
class PlaybackUpdater implements Runnable {

	final VideoPlayerActivity activity;

	PlaybackUpdater(VideoPlayerActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		long t = SystemClock.elapsedRealtime();
		if (activity.optionsMenuShowing) {
			// After 10 s without a touch the options-menu flag is dropped, so it stops holding the
			// overlay.
			if (t - activity.lastTouchTime > 10000L) {
				activity.optionsMenuShowing = false;
			}
		}
		if (!activity.controls.isHidden() || activity.getActionBar().isShowing()) {
			// Controls hide 3 s after the last touch unless the seek bar is held. The overlay
			// stays while any menu or the seek preview is open.
			if (!activity.controls.getSeekBar().isPressed() && t - activity.lastTouchTime > 3000L) {
				activity.hideControls();
				if (activity.isSubtitleMenuShown() || activity.isAudioMenuShown() || activity.isPlaylistMenuShown() || activity.isSeekPreviewShown() || activity.optionsMenuShowing) {
					// Keep the overlay while a menu or preview is open
				}
				else {
					activity.hideOverlay();
				}
			}
		}
		if (activity.player.isPlaying()) {
			// Progress isn't pushed while the user drags or a gesture runs, so their position
			// isn't overwritten.
			if (!activity.controls.getSeekBar().isPressed() && !activity.controls.isHidden() && !activity.gestures.isActive()) {
				activity.controls.setProgress(activity.player.getCurrentPosition());
				activity.controls.setSecondaryProgress(activity.player.getCurrentPosition());
			}
		}
		if (activity.infoClock) {
			if (DateFormat.is24HourFormat(activity)) {
				activity.clockText.setText(activity.clockFormat24h.format(System.currentTimeMillis()));
			}
			else {
				activity.clockText.setText(activity.clockFormat12h.format(System.currentTimeMillis()));
			}
		}
		if (activity.infoElapsedTime) {
			activity.elapsedTimeView.setText(MediaUtils.formatTime(activity.player.getCurrentPosition()) + " / " + MediaUtils.formatTime(activity.player.getDuration()));
		}
		// Each tick is scheduled 1000 ms after the previous one finishes, so the interval drifts
		// slightly.
		activity.player.postDelayed(activity.playbackUpdater, 1000L);
	}

}
