/*
 * Loads the playlists from the activity's playlistStore on a background thread, then, on the UI
 * thread, places them in a new PlaylistNavigationAdapter set as the action bar's list navigation.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.data_objects.Playlist;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Task which loads the available playlists
 */
public class LoadPlaylistsTask extends AsyncTask<Void, Void, ArrayList<Playlist>> {

    final PlaylistActivity activity;

    protected LoadPlaylistsTask(final PlaylistActivity activity) {
        this.activity = activity;
    }

    @Override
    protected ArrayList<Playlist> doInBackground(Void... params) {
        return loadPlaylists(params);
    }

    @Override
    protected void onPostExecute(ArrayList<Playlist> playlists) {
        updateNavigation(playlists);
    }

    protected ArrayList<Playlist> loadPlaylists(Void... params) {
        return activity.playlistStore.getPlaylists(true);
    }

    protected void updateNavigation(ArrayList<Playlist> playlists) {
        // A null list counts as size 0; when the old adapter has as many entries as the new list,
        // the current selection is kept, e.g. 5 old and 5 new entries with index 2 selected
        // reselects index 2.
        if (activity.navigationAdapter != null && activity.navigationAdapter.getCount() == (playlists != null ? playlists.size() : 0)) {
            int selectedPlaylist = activity.getActionBar().getSelectedNavigationIndex();
            // The activity's restoringNavigation flag is raised before the callbacks are reset and
            // the old index is selected again.
            activity.restoringNavigation = true;

            activity.navigationAdapter = new PlaylistNavigationAdapter(activity, activity, playlists);
            activity.getActionBar().setListNavigationCallbacks(
                    activity.navigationAdapter,
                    activity);
            activity.getActionBar().setSelectedNavigationItem(selectedPlaylist);
        } else {
            activity.navigationAdapter = new PlaylistNavigationAdapter(activity, activity, playlists);
            activity.getActionBar().setListNavigationCallbacks(
                    activity.navigationAdapter,
                    activity);
            // On the first load, or when the count changed, the selection is not restored and the
            // action bar title is hidden.
            activity.getActionBar().setDisplayShowTitleEnabled(false);
        }
    }
}
