/*
 * Callbacks a hosting activity must implement so browser fragments can open, play or identify
 * media. MoviesFragment casts its activity to this interface in onAttach and fails if the cast
 * does not hold.
 */
package development.mVideoPlayer.fragments;

import android.os.Bundle;

import java.util.ArrayList;

public interface MediaActionListener {
	public void onIdentifyVideo(String path);

	public void onOpenFolder(String folderName, String folderPath);

	public void onPlayMedia(ArrayList playlist, Bundle extras, int orientationMode);

	public void onOpenTvShow(String title, String imdbId);

	public void onFindSubtitle(String path);
	
	public void onCloseScreen(String callerTag);
}
