/*
 * Click handler for the error dialog's button; it keeps the ErrorListener that created it, and its
 * onClick does nothing.
 */
package afzkl.development.libmedia;

import android.content.DialogInterface;

class ErrorDialogListener implements DialogInterface.OnClickListener {

	final ErrorListener errorListener;

	ErrorDialogListener(ErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
