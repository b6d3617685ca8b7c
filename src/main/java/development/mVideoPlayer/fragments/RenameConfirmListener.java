/*
 * Handles OK in the playlist rename dialog. It reads the typed text at click time and passes it
 * with the dialog's old name to the listener when one is set, then dismisses.
 */
package development.mVideoPlayer.fragments;

import android.content.DialogInterface;
import android.widget.EditText;

class RenameConfirmListener implements DialogInterface.OnClickListener {
	
	final RenamePlaylistDialog dialog;
	
	private final EditText input;
	
	RenameConfirmListener(RenamePlaylistDialog dialog, EditText nameInput){
		this.dialog = dialog;
		
		this.input = nameInput;
		
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		
		if(dialog.listener != null)
			dialog.listener.onRenamed(dialog.oldName, input.getText().toString());
		
		dialogInterface.dismiss();

	}

}
