package app.development.mVideoPlayer.activities;

import android.view.View;

class PlaylistButtonListener implements View.OnClickListener {

    final PlaylistActivity activity;

    PlaylistButtonListener(final PlaylistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        // Plays the shown playlist from its first item. Does nothing while playlistFragment is still null.
        if (activity.playlistFragment != null) {
            activity.playlistFragment.playFromIndex(0);
        }
    }
}
