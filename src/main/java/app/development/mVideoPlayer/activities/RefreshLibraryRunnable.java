/*
 * Signals SortSettings listeners after a saved position, provided the player still has a video
 * surface.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.SortSettings;

class RefreshLibraryRunnable implements Runnable {
	final SavePositionRunnable savePositionRunnable;
	
	RefreshLibraryRunnable(SavePositionRunnable savePositionRunnable) {
		this.savePositionRunnable = savePositionRunnable;
	}
	
	@Override
	public void run() {
		// The activity is reached through the SavePositionRunnable that posted this; with no
		// surface, nothing is signalled.
		if (savePositionRunnable.activity.videoSurface != null) {
			SortSettings.getInstance().notifyChanged(false, new String[0]);
		}
	}
}
