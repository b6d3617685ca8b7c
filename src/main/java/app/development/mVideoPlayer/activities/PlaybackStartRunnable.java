package app.development.mVideoPlayer.activities;

/**
 * Records the watch state for the current video, then posts the refresh to the activity handler.
 */
class PlaybackStartRunnable implements Runnable {

	final VideoPlayerActivity activity;

	PlaybackStartRunnable(VideoPlayerActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		// The first argument is 1 when markWatched is set, otherwise -1. The second is 0 either
		// way.
		if (activity.autoMarkWatched) activity.mediaLibrary.updateWatchState(1, 0, activity.videoPaths.get(activity.currentIndex));
		else activity.mediaLibrary.updateWatchState(-1, 0, activity.videoPaths.get(activity.currentIndex));

		activity.mainHandler.post(new PostPlaybackRunnable(this));
	}

}
