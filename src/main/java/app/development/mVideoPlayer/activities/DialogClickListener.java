/*
 * Dialog button handler that checks again for missing file sources and shows the
 * NoFileSourcesDialog again if they are still missing.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.dialogs.NoFileSourcesDialog;

import android.content.DialogInterface;
import android.os.Handler;

class DialogClickListener implements DialogInterface.OnClickListener {
	
	final MediaBrowserActivity activity;
	private final Handler handler;
	
	DialogClickListener(MediaBrowserActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Recheck after click which passes some time
		final boolean missed = NoFileSourcesDialog.isFileSourcesMissing(activity.getApplicationContext());
		// The button index is ignored. Any click leads to the same check, so the dialog keeps
		// coming back, 500 ms after each click, until sources exist.
		if (missed) {
			handler.postDelayed(new ShowDialogRunnable(this), 500);
		}
	}
}
