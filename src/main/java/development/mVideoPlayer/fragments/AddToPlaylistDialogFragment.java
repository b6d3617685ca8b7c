/*
 * Shows a dialog that lists playlists through a PlaylistAdapter, with a cancel button, and routes
 * row clicks to a PlaylistClickListener. The video paths go in through newInstance as fragment
 * arguments and are read back in onCreate. addToPlaylist hands the adding to a PlaylistAddRunnable
 * on a new thread, so the caller's thread does not wait for it.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.database.PlaylistDatabase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class AddToPlaylistDialogFragment extends DialogFragment {
	
	PlaylistDatabase library;
	PlaylistAdapter adapter;
	
	String[] paths;
	
	public static AddToPlaylistDialogFragment newInstance(String[] paths){
		AddToPlaylistDialogFragment dialog=new AddToPlaylistDialogFragment();
		Bundle args=new Bundle();
		// The paths are stored in the arguments bundle under "paths", which is the key onCreate
		// reads them back from.
		args.putStringArray("paths", paths);
		dialog.setArguments(args);
		return dialog;
	}
	
	final void addToPlaylist(String playlist, String[] paths){
		// A new thread is started on every call.
		Thread thread=new Thread(new PlaylistAddRunnable(this, paths, playlist));
		thread.start();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		library = PlaylistDatabase.getInstance(getActivity());
		Bundle args = getArguments();
		if (args != null) {
			paths = args.getStringArray("paths");
		}
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		adapter=new PlaylistAdapter(this);
		
		builder.setTitle("Add to Playlist");
		builder.setAdapter(adapter, new PlaylistClickListener(this));
		builder.setNegativeButton(R.string.button_cancel, null);
		return builder.create();
	}
}
