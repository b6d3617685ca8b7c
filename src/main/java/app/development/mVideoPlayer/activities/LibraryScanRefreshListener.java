/*
 * Library scan listener for the browser activity that reacts only to progress events.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.SortSettings;
import afzkl.development.mVideoPlayer.libraryscanner.LibraryScanListener;

class LibraryScanRefreshListener implements LibraryScanListener {
	final MediaBrowserActivity activity;
	
	LibraryScanRefreshListener(MediaBrowserActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onScanStarted() {
	}
	
	@Override
	public void onScanProgress(int progress) {
		// Each progress report calls SortSettings.notifyChanged with false and an empty array,
		// whatever the progress value is; start and finish do nothing.
		SortSettings.getInstance().notifyChanged(false, new String[0]);
	}
	
	@Override
	public void onScanFinished() {
	}
	
}
