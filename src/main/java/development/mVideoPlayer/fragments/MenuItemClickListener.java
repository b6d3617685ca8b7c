/*
 * Handles taps on the main menu. It checks the tapped row, stores the row's id in selectedMenu,
 * hides the filters when the id is 3, and reports the id to the listener if one is set.
 */
package development.mVideoPlayer.fragments;

import android.view.View;
import android.widget.AdapterView;

class MenuItemClickListener implements AdapterView.OnItemClickListener
{
	final SlidingMenuFragment fragment;

	MenuItemClickListener(SlidingMenuFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		fragment.menuList.setItemChecked(position, true);

		MenuAdapter adapter = (MenuAdapter) fragment.menuList.getAdapter();

		if(adapter != null)
		{
			fragment.selectedMenu = adapter.getMenuItem(position).getId();
			fragment.setFilterHidden(fragment.selectedMenu == 3);

			if(fragment.listener != null)
			{
				fragment.listener.onMenuSelected(fragment.selectedMenu);
			}
		}
	}
}
