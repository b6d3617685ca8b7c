package app.development.mVideoPlayer.activities;

/**
 * Lets resetPlayback be posted as a Runnable.
 */
class PlaybackResetRunnable implements Runnable {

	final VideoPlayerActivity activity;

	PlaybackResetRunnable(VideoPlayerActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.clearCenterInfo();
	}

}
