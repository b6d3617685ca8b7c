/*
 * On OK, passes the current text of the name field and the fragment's paths to addToPlaylists,
 * which writes in the background, then dismisses the dialog without waiting.
 */
package development.mVideoPlayer.fragments;

import android.content.DialogInterface;

class NewPlaylistOkListener implements DialogInterface.OnClickListener {

	final NewPlaylistDialogFragment dialog;

	NewPlaylistOkListener(NewPlaylistDialogFragment newPlaylistDialogFragment) {
		this.dialog = newPlaylistDialogFragment;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		dialog.addToPlaylists(dialog.nameEdit.getText().toString(), dialog.paths);
		dialogInterface.dismiss();
	}

}
