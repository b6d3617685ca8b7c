package app.development.mVideoPlayer.activities;

/**
 * Records the watch state for the video that ended, then posts the refresh to the activity handler.
 */
class SaveWatchStateRunnable implements Runnable {

	final VideoPlayerActivity activity;
	// Taken on the main thread: onCompletion may step to the next video before this runs.
	private final String path;

	SaveWatchStateRunnable(VideoPlayerActivity a) {
		activity = a;
		path = a.videoPaths.get(a.currentIndex);
	}

	@Override
	public void run() {
		// The first argument is 1 when markWatched is set, otherwise -1. The second is 0 either
		// way.
		if (activity.autoMarkWatched) activity.mediaLibrary.updateWatchState(1, 0, path);
		else activity.mediaLibrary.updateWatchState(-1, 0, path);

		activity.mainHandler.post(new NotifyLibraryChangedRunnable(this));
	}

}
