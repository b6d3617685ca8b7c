package development.mVideoPlayer.fragments;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * The activity hosting MoviesFragment must implement this, or onAttach throws.
 */
public interface MediaActionListener {
	public void onOpenFolder(String path);

	public void onShowItemDetails(String id, String type);

	public void onPlayMedia(ArrayList playlist, Bundle extras, int flags);

	public void onRenameItem(String path, String newName);

	public void onShareItem(String path);
	
	public void onDeleteItem(String path);
}
