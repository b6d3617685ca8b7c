/*
 * OK/cancel dialog with fixed title and message that passes the button press on to an optional
 * listener in a simplified form.
 */
package afzkl.development.mVideoPlayer.dialogs;

import afzkl.development.mVideoPlayer.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ConfirmDialog extends AlertDialog implements DialogInterface.OnClickListener {

	/**
	 * Optional; when null, button presses only close the dialog.
	 */
	DialogInterface.OnClickListener listener;

	public ConfirmDialog(Context context) {
		super(context);
		final Context ctx = context;

		setTitle(R.string.dialog_confirm_title);
		setMessage(ctx.getString(R.string.dialog_confirm_message));
		// Both buttons use this dialog as their handler, so every press goes through onClick.
		setButton(DialogInterface.BUTTON_POSITIVE, ctx.getString(R.string.button_ok), this);
		setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.button_cancel), this);
	}

	public void setListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}

	// Reports 0 for the positive button and 1 for any other
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (listener != null) {
			// The callback receives this dialog rather than the dialog argument.
			listener.onClick(this, which == DialogInterface.BUTTON_POSITIVE ? 0 : 1);
		}
	}

}
