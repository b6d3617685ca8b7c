package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.data_objects.Playlist;

class PlaylistRenameListener implements OnPlaylistRenamedListener {
	
	final PlaylistFragment fragment;
	
	PlaylistRenameListener(PlaylistFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onRenamed(String oldName, String newName) {
		// Renames the playlist the adapter shows, by object. oldName is not consulted.
		fragment.dbHelper.renamePlaylist(fragment.adapter.getPlaylist(), newName);	
		// The shown list now goes by the new name, so later moves, removals and a delete find its rows.
		fragment.adapter.playlist = new Playlist(newName, fragment.adapter.getCount(), 0);
		
		// The callback is optional.
		if (fragment.callback != null)
			fragment.callback.onChanged();
	}

}
