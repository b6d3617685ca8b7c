/*
 * Dialog click handler that dismisses the dialog it belongs to, whichever button or item was
 * clicked.
 */
package app.development.mVideoPlayer.activities;

import android.content.DialogInterface;

class CancelButtonListener implements DialogInterface.OnClickListener {

    final PreferencesActivity activity;

    CancelButtonListener(final PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
