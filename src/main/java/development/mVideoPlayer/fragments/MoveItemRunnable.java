/*
 * Writes one drag-and-drop move to the database. drop runs it on a new thread after the in-memory
 * list has already been reordered.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.data_objects.MediaItem;

class MoveItemRunnable implements Runnable{
	
	final PlaylistItemsAdapter adapter;
	
	private final int from;
	private final int to;
	private final MediaItem item;
	
	MoveItemRunnable(PlaylistItemsAdapter adapter, int from, int to, MediaItem item){
		this.adapter = adapter;
		this.from = from;
		this.to = to;
		this.item = item;
	}

	@Override
	public void run() {
		// The row is found by playlist name, old and new index, and the item's id.
		adapter.fragment.dbHelper.moveInPlaylist(adapter.playlist.getName(), from, to, item.id);		
	}
	
}
