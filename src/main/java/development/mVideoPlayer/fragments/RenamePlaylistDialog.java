/*
 * Asks for a new playlist name, prefilled with the old one, and blocks names already in use.
 * newInstance packs the old name and the existing names into the arguments, and onCreate copies
 * them into package-visible fields. RenameConfirmListener and RenamePlaylistNameWatcher read those
 * fields, and the rename itself goes to the listener given through setListener.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

@SuppressLint("NewApi")
public class RenamePlaylistDialog extends DialogFragment {

	/**
	 * Names the watcher checks against; null when no arguments were set.
	 */
	String[] existingNames;
	
	String oldName;
	
	OnPlaylistRenamedListener listener;
	
	public RenamePlaylistDialog(){
		super();
	}
	
	public static RenamePlaylistDialog newInstance(String oldName, String[] existingNames){
		final RenamePlaylistDialog d = new RenamePlaylistDialog();
		
		final Bundle args = new Bundle();
		
		args.putString("old_name", oldName);
		args.putStringArray("existing_playlists", existingNames);
		
		d.setArguments(args);
		
		return d;
	}
	
	public void setListener(OnPlaylistRenamedListener listener){
		this.listener = listener;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Bundle args = getArguments();
		
		if(args != null){
			oldName = args.getString("old_name");
			existingNames = args.getStringArray("existing_playlists");
		}
	}
	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.playlists_activity_dialog_title_rename_playlist));
		
		final View v = LayoutInflater.from(getActivity())
				.inflate(R.layout.dialog_new_playlist, null, false);
		
		final TextView nameLabel = (TextView)v.findViewById(android.R.id.text1);
		final EditText nameInput = (EditText)v.findViewById(android.R.id.input);
		
		final TextView errorMessage = (TextView)v.findViewById(android.R.id.message);

		builder.setView(v);

		nameLabel.setText(R.string.dialog_rename_new_name);
		// The text is set before the watcher is attached, so the prefilled old name is not checked
		// and OK starts enabled.
		nameInput.setText(oldName);
		
		builder.setPositiveButton(R.string.button_ok, new RenameConfirmListener(this, nameInput));

		// A null listener makes cancel just close the dialog.
		builder.setNegativeButton(R.string.button_cancel, null);

		final AlertDialog dialog = builder.create();
		
		// The watcher gets the built dialog because it switches that dialog's positive button on
		// and off.
		nameInput.addTextChangedListener(new RenamePlaylistNameWatcher(this, errorMessage, dialog));
		
		return dialog;
	}
	

}
