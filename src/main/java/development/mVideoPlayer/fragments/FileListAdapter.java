/*
 * Backs a list of source files: the constructor wraps each given path string in a File, and
 * getView shows each file's name above its full path. On the mobile layout, each row's button
 * carries its current position as a tag and a RemoveFileClickListener. Clicking it removes that
 * file and saves the sources through the owning FileSourcesFragment.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.views.DontPressWithParentLayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

class FileListAdapter extends BaseAdapter {
	final FileSourcesFragment fragment;
	ArrayList files;
	LayoutInflater inflater;

	public FileListAdapter(FileSourcesFragment fileSourcesFragment,
			Context context, ArrayList data) {
		super();
		this.fragment = fileSourcesFragment;
		inflater = LayoutInflater.from(fragment.getActivity());
		files = new ArrayList();
		// The raw list is cast to strings, so a non-String element fails here with
		// ClassCastException; each addFile call also notifies observers.
		for (String path : (ArrayList<String>) data) {
			addFile(new File(path));
		}
	}

	public File getFile(int location) {
		return (File) files.get(location);
	}

	public ArrayList getFiles() {
		return files;
	}

	public void addFile(File file) {
		files.add(file);
		notifyDataSetChanged();
	}

	public void removeFile(File file) {
		files.remove(file);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return files == null ? 0 : files.size();
	}

	@Override
	public Object getItem(int position) {
		return getFile(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_file_sources, parent,
					false);
		}
		TextView t1 = (TextView) convertView.findViewById(android.R.id.title);
		TextView t2 = (TextView) convertView.findViewById(android.R.id.text1);
		File f = getFile(position);
		t1.setText(f.getName());
		t2.setText(f.getPath());
		if (fragment.isMobileLayout()) {
			DontPressWithParentLayout btnLayout = (DontPressWithParentLayout) convertView
					.findViewById(android.R.id.button1);
			// The tag is rewritten on every bind because recycled rows move to new positions, and
			// the listener reads it only at click time.
			btnLayout.setTag(position);
			btnLayout.setOnClickListener(new RemoveFileClickListener(this));
		}
		return convertView;
	}
}
