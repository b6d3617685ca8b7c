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
		if (activity.markWatched) activity.videoDatabase.updateWatchState(1, 0, activity.playlist.get(activity.currentIndex));
		else activity.videoDatabase.updateWatchState(-1, 0, activity.playlist.get(activity.currentIndex));

		activity.handler.post(new PostPlaybackRunnable(this));
	}

}
