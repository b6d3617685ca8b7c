/*
 * Writes the current playback position of the current video to the media library, then posts a
 * refresh to the main handler.
 */
package app.development.mVideoPlayer.activities;

class SavePositionRunnable implements Runnable {
	final VideoPlayerActivity activity;
	
	SavePositionRunnable(VideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		try {
			activity.mediaLibrary.updateWatchState(-1, activity.videoSurface.getCurrentPosition(), activity.videoPaths.get(activity.currentIndex));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Posting to mainHandler moves the refresh onto that handler's thread.
		activity.mainHandler.post(new RefreshLibraryRunnable(this));
	}
}
