/*
 * Deletes stored video data through the activity's databaseHelper when the dialog choice at index
 * 0 is clicked.
 */
package app.development.mVideoPlayer.activities;

import android.content.DialogInterface;

class WipeVideoDataListener implements DialogInterface.OnClickListener {

    final PreferencesActivity activity;

    WipeVideoDataListener(final PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int index) {
        switch (index) {
            case 0:
                // The three tables are dropped one after another; other indexes do nothing.
                activity.databaseHelper.dropTable("table_videos");
                activity.databaseHelper.dropTable("table_movie_info");
                activity.databaseHelper.dropTable("table_tv_info");
                break;
        }
    }
}
