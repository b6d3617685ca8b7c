/*
 * Lists playlists for the add-to-playlist dialog, with a fixed new-playlist row at position 0.
 * Each playlist therefore sits one position after its index in playlists. A DataLoadTask is
 * started from the constructor. While playlists is null, getCount reports only the new-playlist
 * row.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.data_objects.Playlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class PlaylistAdapter extends BaseAdapter
{
	ArrayList playlists;

	private LayoutInflater inflater;
	final AddToPlaylistDialogFragment fragment;

	public PlaylistAdapter(AddToPlaylistDialogFragment fragment)
	{
		this.fragment = fragment;

		this.inflater = LayoutInflater.from(fragment.getActivity());

		// Loads the data in a background task
		new DataLoadTask(this).execute();
	}

	@Override
	public int getCount()
	{
		// Adds one for the extra row: null gives 1, and three playlists give 4.
		return playlists == null ? 1 : playlists.size() + 1;
	}

	public Playlist getPlaylist(int position)
	{
		// Position 0 returns null for the new-playlist row. Position 2 returns playlists.get(1).
		return position == 0 ? null : (Playlist) playlists.get(position - 1);
	}

	public String[] getPlaylistNames()
	{
		// Names are returned in list order, without the extra row. Unlike getCount, this requires
		// playlists to be non-null.
		String[] names = new String[playlists.size()];
		for(int i = 0; i < playlists.size(); i++)
		{
			names[i] = ((Playlist) playlists.get(i)).getName();
		}
		return names;
	}

	@Override
	public Object getItem(int position)
	{
		return getPlaylist(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0. Callers get the playlist through getPlaylist(position).
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		if(v == null)
		{
			v = inflater.inflate(R.layout.item_add_to_playlist, parent, false);
		}

		TextView title = (TextView) v.findViewById(android.R.id.title);
		TextView subtitle = (TextView) v.findViewById(android.R.id.text1);

		if(position == 0)
		{
			// "New playlist" item
			title.setText(R.string.playlists_activity_item_new_playlist);
			subtitle.setText(R.string.playlists_activity_item_create_new);
		}
		else
		{
			Playlist playlist = getPlaylist(position);
			title.setText(playlist.getName());
			// The count is followed by the plural form the resource picks for that count.
			subtitle.setText(playlist.getVideoCount() + " " + fragment.getResources().getQuantityText(R.plurals.folder_list_videos, playlist.getVideoCount()));
		}

		return v;
	}
}
