/*
 * Checks the new-playlist name against NewPlaylistDialogFragment.existingPlaylists as the user
 * types. Only onTextChanged does any work; the other two callbacks are empty.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

/**
 * On every edit, shows or hides the info line and toggles OK from the result of ArrayUtils.contains.
 */
class NewPlaylistNameWatcher implements TextWatcher {

	final NewPlaylistDialogFragment dialogFragment;
	private final AlertDialog alertDialog;

	NewPlaylistNameWatcher(NewPlaylistDialogFragment newPlaylistDialogFragment, AlertDialog alertDialog) {
		this.dialogFragment = newPlaylistDialogFragment;
		this.alertDialog = alertDialog;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
    	// Matching is exact and case-sensitive on the whole text. With an existing "Road", typing
    	// "road" keeps OK enabled, while typing "Road" disables OK and shows the quoted name with
    	// the already-exists message.
    	if (org.apache.commons.lang.ArrayUtils.contains(dialogFragment.existingPlaylists, s.toString())) {    		
    		dialogFragment.infoView.setVisibility(View.VISIBLE);
    		
    		dialogFragment.infoView.setText("\"" + s.toString() + "\" " + dialogFragment.getString(R.string.playlists_activity_dialog_info_alredy_exists));
    		// getButton returns null until the dialog is shown, hence the null checks in both
    		// branches.
    		Button btn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
    		if (btn != null) {
    			btn.setEnabled(false);
    		}
    		
    	} else {
    		dialogFragment.infoView.setVisibility(View.GONE);
    		Button btn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
    		if (btn != null) {
    			btn.setEnabled(true);
    		}
    	}
	}

}
