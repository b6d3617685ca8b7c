package app.development.mVideoPlayer.activities;

class SavePositionRunnable implements Runnable {
	final VideoPlayerActivity activity;
	
	SavePositionRunnable(VideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// A failed save is only logged; the library refresh below is posted either way.
		try {
			activity.mediaStore.savePosition(-1, activity.videoView.getCurrentPosition(), activity.videoPaths.get(activity.currentIndex));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		activity.handler.post(new RefreshLibraryRunnable(this));
	}
}
