/*
 * Serves a list of Playlist objects to the action bar's list navigation, drawing a two-line item
 * for the selected entry and a single-line item in the drop-down. Entries of type 1, 2 and 3 show
 * fixed string resources in place of their names, and only type 0 entries show a video count. The
 * list is held as given and never changed here, so new data means building a new adapter.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.data_objects.Playlist;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Custom Spinner adapter for the available playlists
 */
public class PlaylistNavigationAdapter extends BaseAdapter implements SpinnerAdapter {

    final PlaylistActivity activity;

    private LayoutInflater inflater;
    /**
     * May be null; the count and empty checks then report no entries.
     */
    private ArrayList<Playlist> playlists;

    public PlaylistNavigationAdapter(final PlaylistActivity activity, Context context, ArrayList<Playlist> playlists) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        this.playlists = playlists;
    }

    public Playlist getPlaylist(int position) {
        // Returns null only when there is no list; an out-of-range position on a present list
        // throws from ArrayList.get.
        return playlists == null ? null : playlists.get(position);
    }

    /**
     * Collects only the names of type 0 playlists, in list order, and returns null rather than an
     * empty array when there is no list.
     */
    public String[] getPlaylistNames() {
        if (playlists != null) {
            ArrayList<String> folders = new ArrayList<String>();
            for (Playlist p : playlists) {
                if (p.getType() == 0) {
                    folders.add(p.getName());
                }
            }
            return folders.toArray(new String[folders.size()]);
        }
        return null;
    }

    public ArrayList<Playlist> getPlaylists() {
        return playlists;
    }

    /**
     * Observers are not recorded, so notifyDataSetChanged reaches no view; LoadPlaylistsTask
     * replaces the adapter instead.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver arg0) {
        // Nothing here
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver arg0) {
        // Nothing here
    }

    @Override
    public int getCount() {
        return playlists == null ? 0 : playlists.size();
    }

    @Override
    public Object getItem(int arg0) {
        return getPlaylist(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled view is reused as is, so both text views are rewritten for each position.
            convertView = inflater.inflate(R.layout.item_spinner_playlists, parent, false);
        }

        Playlist p = getPlaylist(position);
        TextView title = (TextView) convertView.findViewById(android.R.id.title);
        TextView text = (TextView) convertView.findViewById(android.R.id.text1);

        // Types 1, 2 and 3 take a fixed string resource; any other type, including 0, shows the
        // playlist's own name.
        switch (p.getType()) {
            case 1:
                title.setText(R.string.playlists_activity_last_played);
                break;
            case 2:
                title.setText(R.string.playlists_activity_most_played);
                break;
            case 3:
                title.setText(R.string.playlists_activity_recently_added);
                break;
            default:
                title.setText(p.getName());
        }

        if (p.getType() == 0) {
            // For example a count of 3 gives the number 3, a space and the plural string the
            // resources pick for a quantity of 3.
            text.setText(p.getVideoCount() + " " + activity.getResources().getQuantityString(R.plurals.folder_list_videos, p.getVideoCount()));
        } else {
            text.setText(R.string.playlists_activity_automatic_playlist);
        }

        return convertView;
    }

    @Override
    public boolean isEmpty() {
        return playlists == null ? true : playlists.isEmpty();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_spinner_dropdown_playlists, parent, false);
        }

        Playlist p = getPlaylist(position);

        // The root view of the drop-down layout must be a TextView, or this cast fails.
        TextView text = (TextView) convertView;

        switch (p.getType()) {
            case 1:
                text.setText(R.string.playlists_activity_last_played);
                break;
            case 2:
                text.setText(R.string.playlists_activity_most_played);
                break;
            case 3:
                text.setText(R.string.playlists_activity_recently_added);
                break;
            default:
                text.setText(p.getName());
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int arg0) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // A Spinner accepts only adapters with exactly one view type.
        return 1;
    }
}
