/*
 * Asks AutoDeleteDialogFragment whether any files are missing and, if so, schedules the dialog to
 * be added on the supplied handler.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.dialogs.AutoDeleteDialogFragment;

import android.os.Handler;

class AutoDeleteCheckRunnable implements Runnable {
	
	final MediaBrowserActivity activity;
	private final Handler handler;
	
	AutoDeleteCheckRunnable(MediaBrowserActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		// Check if there are files that need to be auto deleted.
		final boolean missingFiles = AutoDeleteDialogFragment.hasMissingFiles(activity.getApplicationContext());
		if (missingFiles) {
			// The dialog is added 500 ms later through AddAutoDeleteDialogRunnable, which reads
			// the activity back from this object; when nothing is missing, nothing is posted.
			handler.postDelayed(new AddAutoDeleteDialogRunnable(this), 500);
		}
	}
}
