/*
 * Click handler for GetProDialog's button: it opens the store address of the pro version with an
 * ACTION_VIEW intent, then dismisses the clicked dialog.
 */
package afzkl.development.mVideoPlayer.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page of the pro version, then closes the dialog.
 */
class GetProListener implements DialogInterface.OnClickListener {

    final GetProDialog dialog;

    GetProListener(final GetProDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=afzkl.development.mVideoPlayer.pro"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.dialog.getContext().startActivity(intent);
        // This is the DialogInterface parameter, which shadows the field; the field only supplies
        // the context used above.
        dialog.dismiss();
    }
}
