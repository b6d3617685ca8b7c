package app.development.mVideoPlayer.activities;

class UpdateLastPlayedRunnable implements Runnable {
	final VideoPlayerActivity activity;
	
	UpdateLastPlayedRunnable(VideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// Marks whichever video is at currentIndex when this runs as the last played.
		activity.mediaLibrary.updateLastPlayed(activity.videoPaths.get(activity.currentIndex));
	}
}
