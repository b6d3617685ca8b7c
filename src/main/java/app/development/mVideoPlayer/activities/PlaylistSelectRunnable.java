package app.development.mVideoPlayer.activities;

class PlaylistSelectRunnable implements Runnable {

	final VideoPlayerActivity activity;
	private final int index;

	PlaylistSelectRunnable(VideoPlayerActivity a, int i) {
		activity = a;
		index = i;
	}

	@Override
	public void run() {
		// currentIndex is read when this runs, not when it is created. The offset lands on
		// whichever video is current then.
		activity.mediaLibrary.updateSubtitleOffset(index, activity.videoPaths.get(activity.currentIndex));
	}

}
