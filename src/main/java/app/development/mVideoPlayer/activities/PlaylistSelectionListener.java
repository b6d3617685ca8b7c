/*
 * Reloads the playlist navigation whenever the observed content changes, starting a fresh
 * LoadPlaylistsTask each time because an AsyncTask instance runs only once.
 */
package app.development.mVideoPlayer.activities;

import development.mVideoPlayer.fragments.OnChangedListener;

class PlaylistSelectionListener implements OnChangedListener {

    final PlaylistActivity activity;

    PlaylistSelectionListener(final PlaylistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        new LoadPlaylistsTask(activity).execute();
    }
}
