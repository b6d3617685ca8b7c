/*
 * Backs ListMenuPopup with its entries in insertion order, one TextView row per entry.
 */
package afzkl.development.mVideoPlayer.views;

import afzkl.development.mVideoPlayer.R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class MenuAdapter extends BaseAdapter {
	final ListMenuPopup menu;
	private ArrayList items = new ArrayList();

	MenuAdapter(ListMenuPopup menu) {
		this.menu = menu;
	}

	public ListMenuItem getMenuItem(int position) {
		return (ListMenuItem) items.get(position);
	}

	public void add(ListMenuItem item) {
		items.add(item);
		// Tells attached list views to redraw with the new entry.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getMenuItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the entry's own id, not its position, so list click callbacks receive that id.
		return ((ListMenuItem) items.get(position)).getItemId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// A recycled row is reused, and a new one is inflated only when none is passed in.
		if (v == null) {
			v = menu.inflater.inflate(R.layout.layout_menu_list_item, parent,
					false);
		}

		// The row layout's root must be a TextView, because both new and recycled rows are cast to
		// it.
		TextView title = (TextView) v;
		ListMenuItem item = getMenuItem(position);
		title.setText(item.getTitle());

		return v;
	}
}
