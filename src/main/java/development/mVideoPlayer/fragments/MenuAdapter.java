/*
 * Supplies the sliding menu's four fixed rows (movies, TV shows, videos, browse) with ids 0 to 3.
 * Rows are greyed out and made unclickable when the fragment's menuEnabled flag for their id is
 * not true. refresh rebuilds the rows and redraws the list, and setMenuEnabled calls it after a
 * flag changes.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class MenuAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private ArrayList items;
	final SlidingMenuFragment fragment;

	public MenuAdapter(SlidingMenuFragment fragment, Context context)
	{
		this.fragment = fragment;

		inflater = LayoutInflater.from(context);

		initItems();
	}

	private void initItems()
	{
		items = new ArrayList();
		items.add(new SlidingMenuItem(fragment, 0, fragment.getString(R.string.tab_movies), R.drawable.ic_action_movie));
		items.add(new SlidingMenuItem(fragment, 1, fragment.getString(R.string.tab_tvshows), R.drawable.ic_action_tv));
		items.add(new SlidingMenuItem(fragment, 2, fragment.getString(R.string.tab_videos), R.drawable.ic_action_video));
		items.add(new SlidingMenuItem(fragment, 3, fragment.getString(R.string.tab_browse), R.drawable.ic_action_browse));
	}

	private boolean isItemEnabled(final int menuId)
	{
		// SparseBooleanArray.get returns false for ids that were never put, so a row stays
		// disabled until setMenuEnabled(id, true) is called for it.
		return fragment.menuEnabled.get(menuId);
	}

	public SlidingMenuItem getMenuItem(final int index)
	{
		return (SlidingMenuItem) items.get(index);
	}

	public void refresh()
	{
		initItems();
		notifyDataSetChanged();
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		// Returning false makes ListView ask isEnabled for each row, so disabled rows do not
		// respond to taps.
		return false;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getMenuItem(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0. Selection code reads getMenuItem(position).getId() instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_sliding_menu, parent, false);
		}

		final ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		final TextView text = (TextView) convertView.findViewById(android.R.id.title);
		final Drawable img = fragment.getActivity().getResources().getDrawable(getMenuItem(position).getIconRes());

		text.setText(getMenuItem(position).getTitle());
		text.setTypeface(fragment.typeface);

		// A disabled row draws its text at alpha 0x7F and its icon at alpha 127 of 255, roughly
		// half. An enabled row is fully opaque.
		if(!isEnabled(position))
		{
			text.setTextColor(0x7FCDCDCD);
			img.setAlpha(127);
		}
		else
		{
			text.setTextColor(0xFFCDCDCD);
			img.setAlpha(255);
		}

		icon.setImageDrawable(img);

		return convertView;
	}

	@Override
	public boolean isEnabled(final int position)
	{
		// The position is mapped to its menu id before the flag is looked up, so enabling follows
		// the id, not the row order.
		return isItemEnabled(getMenuItem(position).getId());
	}
}
