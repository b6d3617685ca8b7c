package app.development.mVideoPlayer.activities;

import android.content.DialogInterface;

class RestoreDialogListener implements DialogInterface.OnClickListener {

    final PreferencesActivity activity;

    RestoreDialogListener(final PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int index) {
        // Only index 0 acts, clearing everything through adManager. Other choices do nothing.
        switch (index) {
            case 0:
                activity.adManager.deleteDatabase();
                break;
        }
    }
}
