/*
 * Posted back to the main handler after a watch state is saved. It signals a library change unless
 * the activity's current path is null.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.SortSettings;

class NotifyLibraryChangedRunnable implements Runnable {

	final SaveWatchStateRunnable task;

	NotifyLibraryChangedRunnable(SaveWatchStateRunnable a) {
		task = a;
	}

	@Override
	public void run() {
		if (task.activity.videoPaths.get(task.activity.currentIndex) != null) SortSettings.getInstance().notifyChanged(false, new String[0]);
	}

}
