/*
 * Checks the rename field against the dialog fragment's existingNames on every edit, keeping the
 * error text and the positive button in step.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * While ArrayUtils.contains returns true for the text, shows an error quoting the name and disables OK.
 * Otherwise it hides the error and enables OK.
 */
class RenamePlaylistNameWatcher implements TextWatcher {
	
	final RenamePlaylistDialog fragment;
	
	private final TextView messageView;
	private final AlertDialog dialog;
	
	RenamePlaylistNameWatcher(RenamePlaylistDialog fragment, TextView error, AlertDialog dialog){
		this.fragment = fragment;
		
		this.messageView = error;
		this.dialog = dialog;
		
	}

	/**
	 * Only onTextChanged does any work; the other two callbacks are required by TextWatcher.
	 */
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// ArrayUtils.contains compares with equals, so the match is exact and case-sensitive. It
		// returns false for a null array, which leaves OK enabled.
		if(org.apache.commons.lang.ArrayUtils.contains(fragment.existingNames, s.toString())){
			messageView.setVisibility(View.VISIBLE);
			messageView.setText("\"" + s.toString() + "\" " + 
					fragment.getString(R.string.playlists_activity_dialog_info_alredy_exists));
			
			// disable OK button
			final Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			
			// getButton can return null before the dialog has been shown, hence the check.
			if(b != null)
				b.setEnabled(false);
		}else{
			messageView.setVisibility(View.GONE);
			
			final Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			
			if(b != null)
				b.setEnabled(true);
		}	

	}

}
