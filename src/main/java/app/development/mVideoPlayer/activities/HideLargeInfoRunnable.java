package app.development.mVideoPlayer.activities;

/**
 * Lets hideLargeInfo be posted as a Runnable.
 */
class HideLargeInfoRunnable implements Runnable {

	final VideoPlayerActivity activity;

	HideLargeInfoRunnable(VideoPlayerActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.hideLargeInfo();
	}

}
