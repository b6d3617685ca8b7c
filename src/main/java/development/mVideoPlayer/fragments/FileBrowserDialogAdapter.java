/*
 * Turns the FileItem list built by FileBrowserDialog's navigateTo into rows of a title, a path, a
 * detail line and an icon. navigateTo either hands over a fresh list through setItems, which
 * refreshes the ListView, or builds a new adapter. Parent ("...") entries are drawn as folders;
 * other entries get a file or folder icon from what the path is on disk.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class FileBrowserDialogAdapter extends BaseAdapter
{
	final FileBrowserDialog dialog;
	
	LayoutInflater inflater;
	List items;
	
	public FileBrowserDialogAdapter(FileBrowserDialog dialog, Context ctx, List items) {
		super();
		this.dialog = dialog;
		inflater = LayoutInflater.from(ctx);
		this.items = items;
	}
	
	public FileItem getEntry(int position)
	{
		return (FileItem)items.get(position);
	}

	public void setItems(List items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are not used; every row reports 0.
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// Reuses a recycled row when the ListView passes one, and inflates a new one otherwise.
		if (v == null) {
			v = inflater.inflate(R.layout.list_item_file_browser_dialog, parent, false);
		}
		
		TextView title = (TextView)v.findViewById(android.R.id.title);
		TextView text1 = (TextView)v.findViewById(android.R.id.text1);
		TextView text2 = (TextView)v.findViewById(android.R.id.text2);
		ImageView icon = (ImageView)v.findViewById(android.R.id.icon);
		
		FileItem item = getEntry(position);
		// A "..." entry whose file is null leads to the storage list, so that label is shown
		// instead of a path.
		if (item.type == 1) {
			title.setText(item.label);
			if (item.file == null) {
				text1.setText(R.string.file_browser_device_storage);
			} else {
				text1.setText(item.file.getPath());
			}
			text2.setText("");
			icon.setImageResource(R.drawable.ic_list_folder);
		}
		else {
			// The file is checked on disk each time the row is drawn; only files show the detail
			// text.
			if (item.file.isFile()) {
				icon.setImageResource(R.drawable.ic_list_file);
				text2.setText(item.detail);
			}
			else {
				icon.setImageResource(R.drawable.ic_list_folder);
				text2.setText("");
			}
			title.setText(item.label);
			text1.setText(item.file.getPath());
		}
		
		return v;
	}

}
