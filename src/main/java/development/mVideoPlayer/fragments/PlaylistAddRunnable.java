/*
 * Adds each path to the named playlist through the owning AddToPlaylistDialogFragment's library,
 * one call per path in array order, the same way NewPlaylistAddRunnable does for new playlists.
 */
package development.mVideoPlayer.fragments;

class PlaylistAddRunnable implements Runnable {

	private final String[] paths;
	private final String playlistName;
	final AddToPlaylistDialogFragment owner;

	PlaylistAddRunnable(AddToPlaylistDialogFragment addToPlaylistDialogFragment, String[] paths, String playlistName) {
		this.owner = addToPlaylistDialogFragment;
		this.paths = paths;
		this.playlistName = playlistName;
	}

	@Override
	public void run() {
		for (String path : paths) {
			owner.library.addToPlaylist(path, playlistName);
		}
	}

}
