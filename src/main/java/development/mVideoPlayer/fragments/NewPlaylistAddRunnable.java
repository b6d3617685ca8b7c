/*
 * Adds each given path to the named playlist through the dialog fragment's dbHelper, one call per
 * path in array order; NewPlaylistDialogFragment.addToPlaylists runs it on its own thread.
 */
package development.mVideoPlayer.fragments;

class NewPlaylistAddRunnable implements Runnable {

	final NewPlaylistDialogFragment dialogFragment;
	private final String[] paths;
	private final String playlistName;
	
	NewPlaylistAddRunnable(NewPlaylistDialogFragment newPlaylistDialogFragment, String[] paths, String playlistName) {
		this.dialogFragment = newPlaylistDialogFragment;
		this.paths = paths;
		this.playlistName = playlistName;
	}
	
	@Override
	public void run() {
		for (String path : paths) {
			dialogFragment.dbHelper.addToPlaylist(path, playlistName);
		}
	}

}
