/*
 * Button listener that dismisses the dialog passed to onClick; the dialog stored at construction
 * is not used for this.
 */
package afzkl.development.mVideoPlayer.dialogs;

import android.content.DialogInterface;

class AboutDismissListener implements DialogInterface.OnClickListener {

    final AboutDialog dialog;

    AboutDismissListener(final AboutDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
