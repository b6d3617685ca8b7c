package development.mVideoPlayer.fragments;

import android.content.DialogInterface;

/**
 * Row 0 of the add-to-playlist list opens the new playlist dialog for the same paths; any other
 * row adds the paths to the playlist it shows.
 */
class PlaylistClickListener implements DialogInterface.OnClickListener {

	final AddToPlaylistDialogFragment fragment;

	PlaylistClickListener(AddToPlaylistDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			NewPlaylistDialogFragment newDialog = NewPlaylistDialogFragment.newInstance(fragment.adapter.getPlaylistNames(), fragment.paths);
			newDialog.show(fragment.getFragmentManager(), "new_playlist_dialog");
		} else {
			fragment.addToPlaylist(fragment.adapter.getPlaylist(which).getName(), fragment.paths);
		}
	}

}
