/*
 * Reloads an existing adapter's rows off the main thread. doInBackground picks the query by
 * playlist type, and onPostExecute puts the result into the adapter and redraws on the main
 * thread.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.data_objects.Playlist;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import java.util.ArrayList;

@SuppressLint("NewApi")
class ItemsLoaderTask extends AsyncTask{

	final PlaylistItemsAdapter adapter;
	
	ItemsLoaderTask(PlaylistItemsAdapter adapter){
		this.adapter = adapter;
	}
	
	protected ArrayList loadItems(Playlist...params){
		
		final Playlist playlist = params[0];

		return playlist.getType() == 0 ?
				adapter.fragment.dbHelper.getPlaylistEntries(playlist) : adapter.fragment.dbHelper.getSortedVideos(playlist);
	}
	
	protected void showItems(ArrayList items){
		adapter.items = items;
		adapter.notifyDataSetChanged();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// reload passes a Playlist[] as the only varargs argument, which Java hands over as the
		// array itself, so this cast holds.
		return loadItems((Playlist[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showItems((ArrayList)result);
	}
}
