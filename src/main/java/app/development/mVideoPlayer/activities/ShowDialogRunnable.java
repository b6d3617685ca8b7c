/*
 * Builds and shows a NoFileSourcesDialog for the activity held by the DialogClickListener that
 * posted it, 500 ms after a click.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.dialogs.NoFileSourcesDialog;

class ShowDialogRunnable implements Runnable {
	final DialogClickListener clickListener;
	
	ShowDialogRunnable(DialogClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	@Override
	public void run() {
		final NoFileSourcesDialog dialog = new NoFileSourcesDialog(clickListener.activity);
		dialog.show();
	}
}
