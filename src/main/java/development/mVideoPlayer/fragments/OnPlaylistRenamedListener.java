/*
 * Receives the old name and the text confirmed in the rename dialog.
 */
package development.mVideoPlayer.fragments;

public interface OnPlaylistRenamedListener {
	
	public void onRenamed(String oldName, String newName);

}
