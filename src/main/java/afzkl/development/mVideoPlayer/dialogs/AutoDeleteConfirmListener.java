/*
 * Handler for the remove button that passes the list's checked positions to the fragment. Those
 * positions include the header row at 0.
 */
package afzkl.development.mVideoPlayer.dialogs;

import android.content.DialogInterface;
import android.widget.ListView;

class AutoDeleteConfirmListener implements DialogInterface.OnClickListener
{

	final AutoDeleteDialogFragment fragment;
	
	private final ListView listView;
	
	AutoDeleteConfirmListener(AutoDeleteDialogFragment fragment, ListView listView)
	{
		this.fragment = fragment;
		this.listView = listView;
	}
	
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// deleteChecked only starts a background thread, so the click returns at once.
		fragment.deleteChecked(listView.getCheckedItemPositions());
	}

}
