/*
 * Loads the playlists off the UI thread through owner.fragment.library.getPlaylists(false), then,
 * back on the UI thread, stores them in the owning PlaylistAdapter and notifies it so its rows
 * refresh.
 */
package development.mVideoPlayer.fragments;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Asynchronously loads all the playlists
 */
class DataLoadTask extends AsyncTask<Void, Void, ArrayList> {

    final PlaylistAdapter owner;

    DataLoadTask(final PlaylistAdapter owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected ArrayList doInBackground(final Void... params) {
        return owner.fragment.library.getPlaylists(false);
    }

    @Override
    protected void onPostExecute(final ArrayList result) {
        owner.playlists = result;
        owner.notifyDataSetChanged();
    }

}
