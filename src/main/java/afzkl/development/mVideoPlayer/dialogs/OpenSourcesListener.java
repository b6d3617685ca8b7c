/*
 * OK-button handler for NoFileSourcesDialog that starts FileSourcesActivity. The alert dialog
 * closes by itself after the button press.
 */
package afzkl.development.mVideoPlayer.dialogs;

import app.development.mVideoPlayer.activities.FileSourcesActivity;

import android.content.DialogInterface;
import android.content.Intent;

class OpenSourcesListener implements DialogInterface.OnClickListener {

    final NoFileSourcesDialog dialog;

    OpenSourcesListener(final NoFileSourcesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface sourcesDialog, final int which) {
        // Uses the stored dialog's context rather than the callback's dialog argument.
        final Intent sourcesIntent =
            new Intent(dialog.getContext(), FileSourcesActivity.class);
        dialog.getContext().startActivity(sourcesIntent);
    }
}
