package development.mVideoPlayer.fragments;

class PlaylistRenameListener implements OnPlaylistRenamedListener {
	
	final PlaylistFragment fragment;
	
	PlaylistRenameListener(PlaylistFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onRenamed(String oldName, String newName) {
		// Renames the playlist the adapter shows, by object. oldName is not consulted.
		fragment.dbHelper.renamePlaylist(fragment.adapter.getPlaylist(), newName);	
		
		// The callback is optional.
		if (fragment.callback != null)
			fragment.callback.onChanged();
	}

}
