package app.development.mVideoPlayer.activities;

/**
 * Lets playbackStep be posted as a Runnable.
 */
class PlaybackStepRunnable implements Runnable {

	final VideoPlayerActivity activity;

	PlaybackStepRunnable(VideoPlayerActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.hideLargeInfo();
	}

}
