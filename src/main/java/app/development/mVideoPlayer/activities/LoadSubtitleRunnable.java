package app.development.mVideoPlayer.activities;

class LoadSubtitleRunnable implements Runnable {
	final VideoPlayerActivity activity;
	
	LoadSubtitleRunnable(VideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// Loads the subtitle for whichever video is at currentIndex when this runs.
		activity.mediaLibrary.updateLastPlayed(activity.videoPaths.get(activity.currentIndex));
	}
}
