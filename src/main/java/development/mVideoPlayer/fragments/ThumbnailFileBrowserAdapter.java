/*
 * Row adapter for the mobile file browser, with two view types that share one layout. The up entry
 * shows "navigate up" and the item name with an up icon, and its size and date lines are hidden.
 * File rows get a thumbnail loaded by path through the fragment's thumbnailLoader. Folder rows
 * show "<DIR>" and a folder icon. Every row is enabled, since the mobile listing has no spacer
 * rows.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class ThumbnailFileBrowserAdapter extends FileBrowserAdapter{
	final FileBrowserFragment browser;
	
	public ThumbnailFileBrowserAdapter(FileBrowserFragment browser,Context context, List list){
		super(browser,context, list);
		this.browser=browser;
		
	}
	@Override
	public FileListItem getItemAt(int position) {
		return super.getItemAt(position);
	}
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}
	@Override
	public int getItemViewType(int position) {
		FileListItem i = getItemAt(position);
		// Type 1 (up entry) maps to view type 0. Type 0 and any other type map to 1.
		switch (i.type) {
			case 1:
				return 0;
			case 0:
				return 1;
		}
		return 1;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		View result = null;
		
		result=convertView;
		
		TextView line1 = null;
		TextView line2 = null;
		TextView line3 = null;
		ImageView thumbnail = null;
		
		if (convertView == null) {
			result = inflater.inflate(
					R.layout.item_file_browser, parent, false);
		}
		// Both view types inflate the same layout, so the child views are found the same way
		// whether or not the row is recycled.
		line1 = (TextView) result.findViewById(android.R.id.title);
		line2 = (TextView) result.findViewById(android.R.id.text1);
		line3 = (TextView) result.findViewById(android.R.id.text2);
		thumbnail = (ImageView) result.findViewById(android.R.id.icon);
		
		
		FileListItem item = getItemAt(position);
		
		if (getItemViewType(position) == 1) {
			line1.setText(item.name);
			line3.setText(item.date);
			// Turned back on because up rows set these lines to GONE.
			line3.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);
			
			if (item.file.isFile()) {
				line2.setText(item.size);
				browser.thumbnailLoader
						.loadImage(item.file.getPath(), thumbnail);
			} else {
				line2.setText("<DIR>");
				thumbnail
						.setImageResource(R.drawable.ic_mobile_browse_folder);
				thumbnail.setBackgroundDrawable(null);
			}
		}else if (getItemViewType(position)==0){
			line1.setText(browser.getString(R.string.file_browser_navigate_up)+" "+item.name);
			thumbnail.setImageResource(R.drawable.ic_mobile_browse_up);
			line3.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
		}
		return result;
	}
	/**
	 * Fixed at 2 because the mobile listing never holds spacer rows.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	
	
}
