package app.development.mVideoPlayer.activities;

import android.content.DialogInterface;

class BackupDialogListener implements DialogInterface.OnClickListener {

    final PreferencesActivity activity;

    BackupDialogListener(final PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int index) {
        // Only index 0 acts: it empties the videos, movie info and TV info tables. Any other index
        // does nothing.
        switch (index) {
            case 0:
                activity.adManager.dropTable("table_videos");
                activity.adManager.dropTable("table_movie_info");
                activity.adManager.dropTable("table_tv_info");
                break;
        }
    }
}
