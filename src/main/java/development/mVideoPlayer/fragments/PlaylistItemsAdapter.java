/*
 * Backs the playlist list view with a list of media items and keeps it in step with the database.
 * getView fills each row from the item and the playlist type. A drop reorders the list at once and
 * saves the move through MoveItemRunnable on a new thread. reload queries again through
 * ItemsLoaderTask, which replaces items. Both items and playlist are package-visible and are
 * replaced by other classes here.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.data_objects.MediaItem;
import afzkl.development.mVideoPlayer.data_objects.Playlist;
import afzkl.development.mVideoPlayer.util.DateUtils;
import afzkl.development.mVideoPlayer.util.MediaUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

class PlaylistItemsAdapter extends BaseAdapter implements DragSortListView.DropListener {
	
	final PlaylistFragment fragment;
	
	private LayoutInflater inflater;
	
	/**
	 * Raw list of MediaItem objects. It may be null, in which case getCount reports zero rows and
	 * getItemAt returns null.
	 */
	ArrayList items;
	/**
	 * Replaced by PlaylistRenameListener after a rename, so later database calls use the new name.
	 */
	Playlist playlist;
	
	/**
	 * 
	 * @param c
	 *            the playlist, so that we can check its type
	 */
	public PlaylistItemsAdapter(PlaylistFragment fragment, ArrayList items, Playlist c) {
		
		this.fragment = fragment;
		
		this.inflater = LayoutInflater.from(fragment.getActivity());

		this.items = items;
		this.playlist = c;
	}


	public MediaItem getItemAt(int idx) {

		return items != null ? (MediaItem) items
				.get(idx) : null;
	}
	
	
	/**
	 * Collects each item's path in list order, and returns an empty list when no items are loaded.
	 */
	public ArrayList getPaths(){
		ArrayList paths = new ArrayList();
		
		if (items != null) {
			for (MediaItem c : ((ArrayList<MediaItem>)items)) {
				paths.add(c.path);
			}
		}
		
		return paths;
	}
	
	public void removeItem(MediaItem c){
		// Removes the item by equality and redraws. Only the in-memory list changes; the database
		// is not touched here.
		items.remove(c);
		
		notifyDataSetChanged();
	}

	// ---update the list on drop---
	@Override
	public void drop(int from, int to) {
		
		// The item is read before removal because the indexes shift afterwards. Example: [A,B,C]
		// with drop(0,2) removes A to give [B,C], then inserts at 2 to give [B,C,A], so "to" is an
		// index into the shortened list.
		final MediaItem item = getItemAt(from);
		
		items.remove(from);
		items.add(to, item);
		
		notifyDataSetChanged();
		
		// The database write runs off the main thread with the same from and to, so the screen
		// does not wait for it.
		new Thread(new MoveItemRunnable(this, from, to, item)).start();
	}

	public void reload(){
		// Runs the type-based query in the background and puts the result in when done. The
		// current playlist is the only parameter.
		new ItemsLoaderTask(this).execute(new Playlist[]{playlist});
	}
	

	public Playlist getPlaylist(){
		return playlist;
	}


	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}


	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}


	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when given; item_playlist is inflated only when there is none.
		View view = convertView;
		
		if(view == null)
			view = inflater.inflate(R.layout.item_playlist, parent, false);
		
		final ImageView icon = (ImageView)view.findViewById(android.R.id.icon);
		final TextView title = (TextView)view.findViewById(android.R.id.title);
		final TextView duration = (TextView)view.findViewById(R.id.duration);
		final TextView recent = (TextView)view.findViewById(R.id.recent);
		final TextView info = (TextView)view.findViewById(R.id.info);
		final View handle = view.findViewById(R.id.item_drag_handle);
		
		final MediaItem item = getItemAt(position);
		
		// The thumbnail is loaded by path into the row icon through the fragment's shared fetcher.
		fragment.thumbFetcher.loadImage(item.path, icon);
		
		int type = item.videoType;
		
		// type 1 is a tv episode
		if(type == 1) {
			
			// Episode titles get s and e suffixes, with season and episode each passed through
			// padNumber at width 2.
			String name = item.title + " s" + DateUtils.padNumber(item.season, 2) +
					"e" + DateUtils.padNumber(item.episode, 2);
			
			title.setText(name);
		}else{
			title.setText(item.title);
		}
		
		if(playlist.getType() == 0){
			// drag handle must be visible if playlist is not a member of the query playlists (last played etc.)
			handle.setVisibility(View.VISIBLE);
			
			// we should show the media type info
			if(type == 1){
				// videoType 1 maps to the episode label, 0 to movie, and any other value to the
				// generic video label.
				info.setText(R.string.info_sidepanel_type_tv_episode);
			}else if(type == 0){
				info.setText(R.string.info_sidepanel_type_movie);
			}else{
				info.setText(R.string.info_sidepanel_type_video);
			}
		}else {
			// Query playlists hide the handle, matching PlaylistLoaderTask, which sets no drop
			// listener for them.
			handle.setVisibility(View.GONE);
			
			// show the information about the item
			if(playlist.getType() == 1){
				// last played date
				info.setText(fragment.getString(R.string.playlist_fragment_list_last_played) 
						+ " " + fragment.dateFormat.format(item.lastPlayed));
			}else if(playlist.getType() == 2){
				// play count
				info.setText(fragment.getString(R.string.playlist_fragment_list_play_count) 
						+ " " + item.playCount);
			}else if(playlist.getType() == 3){
				// date added
				info.setText(fragment.getString(R.string.playlist_fragment_list_added) 
						+ " " + fragment.dateFormat.format(item.dateAdded));
			}
		}
		
		// Duration and the recent badge are set for every row. The badge window is 5 × 24 × 60 ×
		// 60 × 1000 = 432,000,000 ms, which fits in an int. An unplayed item added 2 days
		// (172,800,000 ms) ago shows the badge.
		duration.setText(MediaUtils.formatDuration((int)item.duration, true));
		
		// unplayed items added within the last 5 days are marked as recent
		recent.setVisibility(item.lastPlayed > 0 ? View.GONE : 
			((System.currentTimeMillis() - item.dateAdded) < 5 * 24 * 60 * 60 * 1000) ? View.VISIBLE : View.GONE);
		
		return view;
	}

}
