/*
 * Dark-themed dialog telling the user that no file sources are set, with OK opening the sources
 * screen and Cancel dismissing. The static check tells callers whether the dialog is needed.
 */
package afzkl.development.mVideoPlayer.dialogs;

import afzkl.development.mVideoPlayer.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

public class NoFileSourcesDialog extends AlertDialog
{
	public NoFileSourcesDialog(Context context) {
		super(context, AlertDialog.THEME_HOLO_DARK);
		
		setTitle(R.string.dialog_no_file_sources_title);
		// A tap outside does not close it, so the user has to pick a button.
		setCanceledOnTouchOutside(false);
		setMessage(getContext().getString(R.string.dialog_no_file_sources_message));
		setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.button_ok),
				new OpenSourcesListener(this));
		setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.button_cancel),
				new NoSourcesDismissListener(this));
	}
	
	/**
	 * Counts the file sources as missing when the preference is absent or holds an empty string.
	 */
	public static boolean isFileSourcesMissing(Context context)
	{
		String FileSrcs = PreferenceManager.getDefaultSharedPreferences(context).
				getString("identification_file_sources_v2", null);
		
		return FileSrcs == null || FileSrcs.equals("");
	}
}
