/*
 * Handles the preferences screen's clear-database dialog by reaching into the activity's
 * databaseHelper field, so that field has to be set before the dialog can be clicked.
 */
package app.development.mVideoPlayer.activities;

import android.content.DialogInterface;

class ClearDatabaseListener implements DialogInterface.OnClickListener {

    final PreferencesActivity activity;

    ClearDatabaseListener(final PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int index) {
        // Only index 0 acts, deleting the whole database. Other choices do nothing.
        switch (index) {
            case 0:
                activity.databaseHelper.deleteDatabase();
                break;
        }
    }
}
