package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.SortSettings;

class PostPlaybackRunnable implements Runnable {

	final PlaybackStartRunnable task;

	PostPlaybackRunnable(PlaybackStartRunnable a) {
		task = a;
	}

	@Override
	public void run() {
		// Listeners are notified only if a current video still exists when this runs.
		if (task.activity.videoPaths.get(task.activity.currentIndex) != null) SortSettings.getInstance().notifyChanged(false, new String[0]);
	}

}
