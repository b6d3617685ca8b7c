/*
 * Handles a choice in the sort dialog. It maps the chosen position to its SortItem id, reports
 * that id to the listener if one is set, shows the id's label on the sort button, and closes the
 * dialog.
 */
package development.mVideoPlayer.fragments;

import android.content.DialogInterface;

import java.util.ArrayList;

class SortDialogClickListener implements DialogInterface.OnClickListener
{
	final SlidingMenuFragment fragment;

	private final ArrayList items;

	SortDialogClickListener(SlidingMenuFragment fragment, ArrayList sortItems)
	{
		this.fragment = fragment;
		this.items = sortItems;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if(fragment.listener != null)
		{
			fragment.listener.onSortSelected(((SortItem) items.get(which)).getId());
		}

		fragment.sortButton.setText(fragment.getSortLabel(((SortItem) items.get(which)).getId()));

		dialog.dismiss();
	}
}
