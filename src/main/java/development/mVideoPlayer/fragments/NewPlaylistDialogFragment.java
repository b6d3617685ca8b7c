/*
 * Asks for a new playlist name and adds a set of video paths to that playlist. newInstance stores
 * the existing names and the paths as arguments. onCreate reads them back and gets the playlist
 * database. onCreateDialog prefills a free name, wires NewPlaylistNameWatcher to block duplicate
 * names and NewPlaylistOkListener to start the add. The database writes run on a separate thread
 * after OK, so the dialog closes without waiting for them.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.database.PlaylistDatabase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class NewPlaylistDialogFragment extends DialogFragment {

	EditText nameEdit;
	TextView infoView;
	PlaylistDatabase dbHelper;
	String[] existingPlaylists;
	String[] paths;

	/**
	 * Values travel through the arguments Bundle so they survive the system recreating the
	 * fragment.
	 */
	public static NewPlaylistDialogFragment newInstance(String[] existingPlaylists, String[] paths) {
		NewPlaylistDialogFragment dialog = new NewPlaylistDialogFragment();

		Bundle args = new Bundle();
		args.putStringArray("existing_playlists", existingPlaylists);
		args.putStringArray("paths", paths);
		dialog.setArguments(args);

		return dialog;
	}

	/**
	 * Appends 1, 2, 3 ... to the default title and stops at the first i for which ArrayUtils.contains
	 * returns false.
	 */
	private String generateNewPlaylistName() {
		// Example: if the default title followed by " 1" and by " 2" both exist, the result is the
		// title followed by " 3". A null existingPlaylists matches nothing, so the " 1" name is
		// used.
		String playlistName = "";

		for (int i = 1; ; i++) {
			playlistName = getString(R.string.playlists_activity_dialog_title_new_playlist) + " " + i;

			if (!org.apache.commons.lang.ArrayUtils.contains(existingPlaylists, playlistName)) {
				break;
			}
		}

		return playlistName;
	}

	void addToPlaylists(String playlistName, String[] paths) {
		// Starts the thread and returns at once; nothing reports when the writes finish.
		Thread db = new Thread(new NewPlaylistAddRunnable(this, paths, playlistName));

		db.start();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        dbHelper = PlaylistDatabase.getInstance(getActivity());
        
        // get arguments
        Bundle args = getArguments();
        
        if (args != null) {
        	existingPlaylists = args.getStringArray("existing_playlists");
        	paths = args.getStringArray("paths");
        }
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.playlists_activity_dialog_title_new_playlist);
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_new_playlist, null, false);
		nameEdit = (EditText) layout.findViewById(android.R.id.input);
		infoView = (TextView) layout.findViewById(android.R.id.message);
		
		builder.setView(layout);
		
		// The name is set before the watcher is added, so it triggers no check; it is already
		// unused by construction.
		nameEdit.setText(generateNewPlaylistName());
		
		builder.setPositiveButton(R.string.button_ok, new NewPlaylistOkListener(NewPlaylistDialogFragment.this));
		builder.setNegativeButton(R.string.button_cancel, null);

		AlertDialog alertdialog = builder.create();

		// Added after create() because the watcher needs the AlertDialog to reach its OK button.
		nameEdit.addTextChangedListener(new NewPlaylistNameWatcher(NewPlaylistDialogFragment.this, alertdialog));

		return alertdialog;
	}

	

}
