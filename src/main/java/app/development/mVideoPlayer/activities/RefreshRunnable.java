package app.development.mVideoPlayer.activities;

class RefreshRunnable implements Runnable {
	final MediaBrowserActivity activity;
	
	RefreshRunnable(MediaBrowserActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// Lets a content refresh be posted to a handler.
		activity.refreshContent();
	}
}
