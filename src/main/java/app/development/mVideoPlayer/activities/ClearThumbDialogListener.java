/*
 * Dialog click handler that empties the thumbnail directory named by Directories when the choice
 * at index 0 is clicked.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.util.Directories;

import android.content.Context;
import android.content.DialogInterface;

import java.io.File;

class ClearThumbDialogListener implements DialogInterface.OnClickListener {

    final PreferencesActivity activity;

    private final Context context;

    ClearThumbDialogListener(final PreferencesActivity activity, final Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only index 0 deletes files; any other index leaves them as they are.
        switch (which){
            case 0:
                File dir = Directories.getExternalDir(context, Directories.thumbsDir);
                File[] thumbs = dir.listFiles();

                // listFiles yields null when the path is not a readable directory, and the loop is
                // then skipped.
                if (thumbs != null) {
                    for (File f : thumbs) {
                        f.delete();
                    }
                }
                break;
        }
    }
}
