package app.development.mVideoPlayer.activities;

class CloseSlidingMenuRunnable implements Runnable {
	final MediaBrowserActivity activity;
	
	CloseSlidingMenuRunnable(MediaBrowserActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// Lets closing the sliding menu be posted to a handler.
		activity.closeSlidingMenu();
	}
}
