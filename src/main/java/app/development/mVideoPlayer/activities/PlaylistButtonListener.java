package app.development.mVideoPlayer.activities;

import android.view.View;

class PlaylistButtonListener implements View.OnClickListener {

    final PlaylistActivity activity;

    PlaylistButtonListener(final PlaylistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        // Selects playlist index 0. Does nothing while playlistFragment is still null.
        if (activity.playlistFragment != null) {
            activity.playlistFragment.onPlaylistSelected(0);
        }
    }
}
