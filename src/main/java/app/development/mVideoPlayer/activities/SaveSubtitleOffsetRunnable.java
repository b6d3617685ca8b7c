/*
 * Saves a subtitle offset in milliseconds to the media library for the video at the player's
 * current index.
 */
package app.development.mVideoPlayer.activities;

class SaveSubtitleOffsetRunnable implements Runnable {

	final VideoPlayerActivity activity;
	private final int offsetMillis;

	SaveSubtitleOffsetRunnable(VideoPlayerActivity a, int i) {
		activity = a;
		offsetMillis = i;
	}

	@Override
	public void run() {
		// The path is read when run, not when built, so it follows whatever currentIndex holds
		// then.
		activity.mediaLibrary.updateSubtitleOffset(offsetMillis, activity.videoPaths.get(activity.currentIndex));
	}

}
