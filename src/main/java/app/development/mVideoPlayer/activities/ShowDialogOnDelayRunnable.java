/*
 * Builds and shows a NoFileSourcesDialog for the browser activity, to be run later as a posted
 * runnable.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.dialogs.NoFileSourcesDialog;

class ShowDialogOnDelayRunnable implements Runnable {
	final MediaBrowserActivity activity;
	
	ShowDialogOnDelayRunnable(MediaBrowserActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		final NoFileSourcesDialog dialog = new NoFileSourcesDialog(activity);
		dialog.show();
	}
}
