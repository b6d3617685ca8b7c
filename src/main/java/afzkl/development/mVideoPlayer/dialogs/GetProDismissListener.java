/*
 * Button listener that dismisses the dialog passed to onClick; the stored GetProDialog is not used
 * for this.
 */
package afzkl.development.mVideoPlayer.dialogs;

import android.content.DialogInterface;

class GetProDismissListener implements DialogInterface.OnClickListener {

    final GetProDialog dialog;

    GetProDismissListener(final GetProDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
