/*
 * Removes the given items from the shown playlist in the database, or deletes the playlist if the
 * adapter holds no rows. It then posts follow-ups to the list view: a reload after removal, and
 * the change callback in both cases.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.data_objects.MediaItem;

import java.util.ArrayList;

class RemoveItemsRunnable implements Runnable {
	
	final PlaylistFragment fragment;
	
	private final ArrayList items;
	
	RemoveItemsRunnable(PlaylistFragment fragment, ArrayList items){
		this.fragment = fragment;
		this.items = items;
	}

	@Override
	public void run() {

		if (!fragment.adapter.isEmpty()) {

			for (final MediaItem item : (ArrayList<MediaItem>) items)
				fragment.dbHelper.removeFromPlaylist(
						fragment.adapter.getPlaylist().getName(), item.id);

			fragment.listView.post(new ReloadAdapterRunnable(this));

		} else {
			// empty playlist - just delete the playlist

			fragment.dbHelper.deletePlaylist(fragment.adapter.getPlaylist());

		}

		fragment.listView.post(new NotifyChangedRunnable(this));
		
	}

}
