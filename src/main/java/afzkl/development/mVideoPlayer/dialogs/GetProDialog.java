/*
 * Dialog that offers the pro version and opens with a message chosen by featureType. Types 1 to 5
 * each pick a text about one feature and add the general pro message after it. The buy button goes
 * to GetProListener and the cancel button dismisses the dialog.
 */
package afzkl.development.mVideoPlayer.dialogs;

import afzkl.development.mVideoPlayer.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class GetProDialog extends AlertDialog
{
	public GetProDialog(Context context, int featureType)
	{
		super(context);
		
		showFeatureMessage(featureType);
	}

	private void showFeatureMessage(int featureType)
	{
		setTitle(getContext().getString(R.string.dialog_get_pro_title));
		String message = null;
		
		// Any other featureType matches no case and leaves message null.
		switch (featureType)
		{
		case 1:
			message = getContext().getString(R.string.dialog_get_pro_function_screenshot);
			break;
		case 2:
			message = getContext().getString(R.string.dialog_get_pro_function_find_subtitle);
			break;
		case 3:
			message = getContext().getString(R.string.dialog_get_pro_function_font_folder);
			break;
		case 4:
			message = getContext().getString(R.string.dialog_get_pro_function_show_hide_tabs);
			break;
		case 5:
			message = getContext().getString(R.string.dialog_get_pro_function_restore_library);
			break;
		}
		
		// Only a matched feature gets the general text appended: for type 2 the result is the
		// find-subtitle text, a blank line, then the pro message. Otherwise message stays null.
		message = message != null ? message + "\n\n" +
				getContext().getString(R.string.dialog_get_pro_message) : message;

		setMessage(message);
		// The buy button's behaviour lives in GetProListener.
		setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.dialog_get_pro_button),
				new GetProListener(this));
		setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.button_cancel),
				new GetProDismissListener(this));
	}
}
