/*
 * Checks the tapped filter row, then passes that row's filter id from the adapter to
 * onFilterSelected if a listener is set. The row is checked even when there is no listener.
 */
package development.mVideoPlayer.fragments;

import android.view.View;
import android.widget.AdapterView;

class FilterItemClickListener implements AdapterView.OnItemClickListener
{
	final SlidingMenuFragment fragment;

	FilterItemClickListener(SlidingMenuFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		fragment.filterList.setItemChecked(position, true);

		if(fragment.listener != null)
		{
			FilterAdapter adapter = (FilterAdapter) fragment.filterList.getAdapter();
			fragment.listener.onFilterSelected(adapter.getFilter(position).getId());
		}
	}
}
