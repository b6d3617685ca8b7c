/*
 * Lets the user choose a folder on external storage and returns its path. Browsing starts at the
 * storage root and lists non-hidden entries with folders first, then files. Tapping a folder opens
 * it; tapping a file does nothing. Back climbs to the parent folder. LoadList fills the shared
 * CurrentList and CurrentPath, and a new adapter over CurrentList is set after each successful
 * load. OK returns CurrentPath under "path".
 */
package afzkl.development.mVideoPlayer;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class Activity_DirectoryBrowser extends ListActivity implements
		View.OnClickListener {

	TextView CurrentPathTextView;
	Button OkButton;
	Button CancelButton;

	/**
	 * Back stops climbing once the parent equals this path and lets the activity finish instead.
	 */
	String MaxDeep = "/";

	/**
	 * Updated only after a folder is listed, so after a failed load it still names the folder on
	 * screen. It stays "" when no storage is mounted.
	 */
	String CurrentPath = "";
	ArrayList<Object_DirectoryBrowserRow> CurrentList = new ArrayList<Object_DirectoryBrowserRow>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_directory_browser);

		CurrentPathTextView = (TextView) findViewById(R.id.Activity_Directory_Browser_Current_Path_TextView);
		OkButton = (Button) findViewById(R.id.Activity_Directory_Browser_OK_Button);
		CancelButton = (Button) findViewById(R.id.Activity_Directory_Browser_Cancel_Button);
		
		OkButton.setOnClickListener(this);
		CancelButton.setOnClickListener(this);

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (LoadList(Environment.getExternalStorageDirectory().getPath())) {
				setListAdapter(new ListAdapter(this));
			} else {
				Toast.makeText(this, "An Error Occured", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(this,
					"No memory card mounted!", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		Object_DirectoryBrowserRow object = CurrentList.get(position);
		if (object.isFile() == false) {
			if (LoadList(object.getPath())) {
				setListAdapter(new ListAdapter(this));
			} else {
				Toast.makeText(this, "An Error Occured", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back. Otherwise super handles it,
		// which finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			File f = new File(CurrentPath);
			// From "/mnt/sdcard/Movies", Back loads "/mnt/sdcard". From "/mnt", the parent "/"
			// equals MaxDeep, so super finishes the activity. An empty CurrentPath has a null
			// parent and also finishes.
			if (f.getParent() != null && !f.getParent().equals(MaxDeep)) {
				if (LoadList(f.getParent())) {
					setListAdapter(new ListAdapter(this));
					return true;
				} else {
					Toast.makeText(this, "An Error Occured", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns false without changing any state for a null or empty path, a file, or a folder whose
	 * listing fails (listFiles gives null). On success it drops names starting with "." and any
	 * entry that is neither a file nor a folder. Folders and files are each sorted by the row
	 * type's natural order.
	 */
	private boolean LoadList(String Path) {
		if (Path == null || Path.length() == 0) {
			return false;
		} else {
			File Dir = new File(Path);
			if (Dir.isFile()) {
				return false;
			} else {
				File[] files = Dir.listFiles();
				if (files == null) {
					return false;
				}
				CurrentPath = Dir.getPath();
				CurrentPathTextView.setText(CurrentPath);

				ArrayList<Object_DirectoryBrowserRow> TemporaryFileList = new ArrayList<Object_DirectoryBrowserRow>();
				ArrayList<Object_DirectoryBrowserRow> TemporaryDirectoryList = new ArrayList<Object_DirectoryBrowserRow>();

				for (File p : files) {
					if (!p.getName().startsWith(".")) {
						if (p.isFile()) {
							TemporaryFileList
									.add(new Object_DirectoryBrowserRow(p.getPath()));
						} else if (p.isDirectory()) {
							TemporaryDirectoryList
									.add(new Object_DirectoryBrowserRow(p.getPath()));
						}
					}
				}
				Collections.sort(TemporaryFileList);
				Collections.sort(TemporaryDirectoryList);

				// Cleared and refilled in place because the adapter is constructed over this same
				// list object.
				CurrentList.clear();
				CurrentList.addAll(TemporaryDirectoryList);
				CurrentList.addAll(TemporaryFileList);
				return true;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Activity_Directory_Browser_OK_Button:
			setResult(RESULT_OK, new Intent().putExtra("path", CurrentPath));
			finish();
			break;
		case R.id.Activity_Directory_Browser_Cancel_Button:
			// No result is set, so the caller receives Android's default RESULT_CANCELED.
			finish();
			break;
		}
	}

	class ListAdapter extends ArrayAdapter {
		Activity context;

		ListAdapter(Activity context) {
			super(context, R.layout.row_directory_browser, CurrentList);
			this.context = context;
		}

		/**
		 * The view holder is created once per inflated row and kept in its tag, so recycled rows
		 * skip the view lookups. The icon shows whether the entry is a file or a folder.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			Object_DirectoryBrowserViewHolder holder;

			if (row == null) {
				row = context.getLayoutInflater().inflate(
						R.layout.row_directory_browser, null);
				holder = new Object_DirectoryBrowserViewHolder(row);
				row.setTag(holder);
			} else {
				holder = (Object_DirectoryBrowserViewHolder) row.getTag();
			}

			Object_DirectoryBrowserRow object = CurrentList.get(position);

			if (object.isFile()) {
				holder.getIconView().setImageResource(R.drawable.file_48);
			} else {
				holder.getIconView().setImageResource(R.drawable.folder_48);
			}
			holder.getNameView().setText(object.getName());
			holder.getPathView().setText(object.getPath());
			holder.getFileSizeView().setText(object.getSize());

			return row;
		}
	}
}
