/*
 * Does the first load of a playlist into the fragment. onPreExecute hides the content, and the
 * background step queries by type with a 500 ms minimum. onPostExecute builds a new adapter and
 * attaches it, enables drag drops only for normal playlists, shows the content and rebuilds the
 * options menu.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.data_objects.Playlist;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.SystemClock;

import java.util.ArrayList;

@SuppressLint("NewApi")
class PlaylistLoaderTask extends AsyncTask {
	
	final PlaylistFragment fragment;
	
	PlaylistLoaderTask(PlaylistFragment fragment){
		this.fragment = fragment;
	}
	
	/**
	 * Set in the background step and read in showItems, so the adapter gets the playlist that was
	 * actually loaded.
	 */
	private Playlist playlist;
	
	protected ArrayList loadItems(Playlist...params){
		
		this.playlist = params[0];
		
		// Start time for the minimum below. A query that returns in 120 ms is followed by a 380 ms
		// sleep; one over 500 ms gets no sleep.
		long t = SystemClock.elapsedRealtime();
		
		ArrayList items = null; 

		// type 0 is a normal playlist, the others are query playlists
		if(playlist.getType() == 0)
			items = fragment.dbHelper.getPlaylistEntries(playlist);
		else
			items = fragment.dbHelper.getSortedVideos(playlist);
		
		// loading takes at least 500 ms
		if (SystemClock.elapsedRealtime() - t < 500)
			SystemClock.sleep(500 - (SystemClock.elapsedRealtime() - t));
		
		return items;
	}
	
	protected void showItems(ArrayList items){	
		fragment.adapter = new PlaylistItemsAdapter(fragment, items,
				playlist);

		fragment.listView.setAdapter(fragment.adapter);
		
		// Only normal playlists get the adapter as drop listener; null turns dropping off for
		// query playlists.
		fragment.listView.setDropListener(playlist.getType() == 0 ? fragment.adapter : null);

		fragment.setContentVisible(true, true);
		
		// refresh menu
		fragment.getActivity().invalidateOptionsMenu();
	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadItems((Playlist[])params);
	}
	
	@Override
	protected void onPreExecute() {
		fragment.setContentVisible(false, true);
	}

	@Override
	protected void onPostExecute(Object result) {	
		showItems((ArrayList)result);
	}


}
