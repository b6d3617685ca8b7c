/*
 * Adapts the file browser's item list to list rows, with three row kinds. Item type 1 is the up
 * entry and shows a bold header. Type 0 is a normal file or folder row with name, size, date and
 * an icon. Type 2 is a 20dp blank spacer that can't be clicked. getItemViewType maps each item to
 * one of these, and getView inflates or fills the row to match. setItems swaps the whole list and
 * redraws it.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class FileBrowserAdapter extends BaseAdapter {
	final FileBrowserFragment owner;
	
	protected List items;
	protected LayoutInflater inflater;

	public FileBrowserAdapter(FileBrowserFragment owner, Context context, List items){
		this.owner=owner;
		inflater = LayoutInflater.from(context);
		this.items = items;
	}
	
	/**
	 * Casts each element to FileListItem, so the list may only hold FileListItem objects.
	 */
	public FileListItem getItemAt(int index){
		return ((FileListItem)items.get(index));
	}
	
	public void setItems(List items){
		this.items=items;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list counts as empty.
		return items != null ? items.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override
	public int getItemViewType(int position) {
		FileListItem i = getItemAt(position);
		// Maps item type to view type: 1 becomes 0 (header), 0 becomes 1 (normal row), 2 becomes 2
		// (spacer), and any other type is shown as a normal row.
		switch (i.type) {
			case 1:
				return 0;
			case 0:
				return 1;
			case 2:
				return 2;
			default:
				return 1;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = convertView;
		TextView line1 = null;
		TextView line2 = null;
		TextView line3 = null;
		ImageView thumbnail = null;
		
		if (convertView == null) {
			switch (getItemViewType(position)) {
				case 0:
					result = inflater.inflate(R.layout.item_file_browser_header,
							parent, false);
					line1 = (TextView) result.findViewById(android.R.id.title);
					line1.setTypeface(App.robotoBold);
					break;
				case 1:
					result = inflater.inflate(R.layout.item_file_browser,
							parent, false);
					line1 = (TextView) result.findViewById(android.R.id.title);
					line2 = (TextView) result.findViewById(android.R.id.text1);
					line3 = (TextView) result.findViewById(android.R.id.text2);
					thumbnail = (ImageView) result.findViewById(android.R.id.icon);
					line1.setTypeface(App.robotoBold);
					line2.setTypeface(App.robotoRegular);
					line3.setTypeface(App.robotoRegular);
					break;
				case 2:
					result = new View(owner.getActivity());
					result.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, (int) TypedValue
									.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
											20, owner.getResources()
													.getDisplayMetrics())));
					break;
			}
		} else {
			// A recycled view is already of the right type, so only its child views are looked up
			// here. On header and spacer rows the missing ids give null, but those are only used
			// for view type 1.
			line1 = (TextView) result.findViewById(android.R.id.title);
			line2 = (TextView) result.findViewById(android.R.id.text1);
			line3 = (TextView) result.findViewById(android.R.id.text2);
			thumbnail = (ImageView) result.findViewById(android.R.id.icon);
		}
		FileListItem item = getItemAt(position);
		
		// Only normal rows get their text and icon filled in. A header keeps the text already in
		// its layout.
		if (getItemViewType(position) == 1) {
			line1.setText(item.name);
			line3.setText(item.date);
			
			// A file shows its size and a video icon. A directory gets an empty size line and a
			// folder icon.
			if (item.file.isFile()) {
				line2.setText(item.size);
				thumbnail.setImageResource(R.drawable.ic_browse_video);
			} else {
				line2.setText("");
				thumbnail
						.setImageResource(R.drawable.ic_browse_folder);
			}
		}
		return result;
	}
	
	/**
	 * Counts the view types from the first two items, so the list must hold at least two. For
	 * example, an up entry at 0 and a spacer at 1 give 1+1+1 = 3. With no up entry the count stays
	 * 1.
	 */
	@Override
	public int getViewTypeCount() {
		int count = 1;
		FileListItem i = getItemAt(0);
		if (i.type == 1) {
			count = 2;
		}
		i = getItemAt(1);
		if (i.type == 2) {
			count++;
		}
		return count;
	}
	
	@Override
	public boolean isEnabled(int position) {
		FileListItem i = getItemAt(position);
		// Spacer rows (type 2) are disabled so they can't be selected.
		return i.type != 2;
	}
	
}
