/*
 * Backs the filter list with three fixed entries (show all, unwatched only, unfinished only) whose
 * ids 0 to 2 equal their positions. Rows are drawn in the fragment's typeface, and the click
 * listener reads ids back through getFilter.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class FilterAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private ArrayList items;
	final SlidingMenuFragment fragment;

	public FilterAdapter(SlidingMenuFragment fragment, Context context)
	{
		this.fragment = fragment;

		inflater = LayoutInflater.from(context);

		items = new ArrayList();
		items.add(new FilterItem(fragment, 0, fragment.getString(R.string.action_filter_show_all)));
		items.add(new FilterItem(fragment, 1, fragment.getString(R.string.action_filter_unwatched_only)));
		items.add(new FilterItem(fragment, 2, fragment.getString(R.string.action_filter_unfinished_only)));
	}

	public FilterItem getFilter(final int index)
	{
		// Only indexes 0 to 2 exist; any other index makes the list throw
		// IndexOutOfBoundsException.
		return (FilterItem) items.get(index);
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getFilter(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports 0. The filter id is read through getFilter(position).getId() instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused when one is given, so a row is only inflated when none exists.
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_sliding_menu_filter, parent, false);
		}

		TextView text = (TextView) convertView.findViewById(android.R.id.title);
		text.setText(getFilter(position).getTitle());
		text.setTypeface(fragment.typeface);

		return convertView;
	}
}
