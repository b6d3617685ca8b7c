/*
 * Button listener that dismisses the dialog passed to onClick; the stored NoFileSourcesDialog is
 * not used for this.
 */
package afzkl.development.mVideoPlayer.dialogs;

import android.content.DialogInterface;

class NoSourcesDismissListener implements DialogInterface.OnClickListener {

	final NoFileSourcesDialog dialog;

	NoSourcesDismissListener(final NoFileSourcesDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
