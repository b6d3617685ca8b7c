package app.development.mVideoPlayer.activities;

/**
 * Lets clearCenterInfo be posted as a Runnable.
 */
class ClearCenterInfoRunnable implements Runnable {

	final VideoPlayerActivity activity;

	ClearCenterInfoRunnable(VideoPlayerActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.clearCenterInfo();
	}

}
