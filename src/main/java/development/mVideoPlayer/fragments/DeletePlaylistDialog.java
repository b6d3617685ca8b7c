/*
 * Shows a yes/cancel warning before a playlist is deleted. The deletion itself is left to the
 * listener passed to setConfirmListener, which is attached to the yes button.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

@SuppressLint("NewApi")
public class DeletePlaylistDialog extends DialogFragment {
	
	private DialogInterface.OnClickListener confirmListener;
	
	public DeletePlaylistDialog(){
		super();
	}
	
	/**
	 * Call this before the dialog is built, because onCreateDialog reads the field only once. With
	 * a null listener, yes just closes the dialog.
	 */
	public void setConfirmListener(DialogInterface.OnClickListener listener){
		this.confirmListener = listener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_title_warning);
		builder.setMessage(R.string.playlists_activity_dialog_message_delete_playlist);
        builder.setPositiveButton(R.string.button_yes, confirmListener);
        builder.setNegativeButton(R.string.button_cancel, null);

		
		return builder.create();
	}


}
