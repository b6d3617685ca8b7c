/*
 * Keeps the bookmarks for one video in a ".bkm" text file that sits next to the video. On start it
 * reads that file into the Bookmarks list and shows the list. The user can add a bookmark by
 * typing a time, or delete one from the context menu. Tapping a row returns that bookmark's
 * millisecond position to the caller. The Bookmarks list is shared by the parser, the add and
 * delete handlers, the adapter and onPause. onPause writes the list back, or deletes the file when
 * the list is empty, unless the read failed.
 */
package afzkl.development.mVideoPlayer;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class Activity_Bookmarks extends ListActivity implements View.OnClickListener {

	String VideoPath;
	/**
	 * Playback position in milliseconds from the launching intent, used to prefill the position
	 * field. It stays 0 when no extras arrive.
	 */
	int CurrentPosition = 0;
	/**
	 * Set in onCreate and used again in onPause to write or delete the file.
	 */
	String BookmarkPath = "";

	EditText EditPosition, EditLabel;

	ImageButton AddButton;

	RelativeLayout NoFound;

	/**
	 * The adapter is built over this same list object, so rows added or removed here show up once
	 * updateListView sets a fresh adapter.
	 */
	ArrayList<Object_BookmarksRow> Bookmarks = new ArrayList<Object_BookmarksRow>();

	/**
	 * Set when reading an existing file throws, so onPause leaves that file untouched instead of
	 * overwriting it.
	 */
	boolean ReadFailed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmarks);

		EditPosition = (EditText) findViewById(R.id.activity_bookmarks_position_edittext);
		EditLabel = (EditText) findViewById(R.id.activity_bookmarks_label_edittext);
		AddButton = (ImageButton) findViewById(R.id.activity_bookmarks_add_button);
		AddButton.setOnClickListener(this);
		NoFound = (RelativeLayout) findViewById(R.id.activity_bookmarks_no_found);

		ListView lv = getListView();
		// info.position indexes Bookmarks directly because the adapter shows that list in the same
		// order.
		lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				menu.setHeaderTitle(Bookmarks.get(info.position).getTime());
				menu.setHeaderIcon(R.drawable.ic_dialog_time);
				menu.add(0, CONTEXTMENU_DELETE, 0, "Delete");
			}
		});

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			VideoPath = extras.getString("VideoPath");
			CurrentPosition = extras.getInt("CurrentPosition");
		}

		if (!new File(VideoPath).exists()) {
			finish();
		}

		// Set Bookmark Path
		String BookmarkFileName = new File(VideoPath).getName();
		// For a name starting with a dot, the part before the last dot is kept; for example
		// ".clip.avi" gives ".clip".
		if (BookmarkFileName.startsWith(".")) {
			try {
				BookmarkFileName = BookmarkFileName.substring(0,
						BookmarkFileName.lastIndexOf("."));
			} catch (Exception e) {
			}
		} else {
			// Drops the last extension, so "movie.mp4" gives "movie" and the file becomes
			// "movie.bkm".
			BookmarkFileName = FilenameUtils.getBaseName(BookmarkFileName);
		}
		// The bookmark file name is the base name plus ".bkm", placed in the video's folder
		// (getFullPath keeps the leading "/", so the path does not depend on the working directory).
		File BookmarkFile = new File(FilenameUtils.getFullPath(VideoPath)
				+ BookmarkFileName + ".bkm");
		BookmarkPath = BookmarkFile.getPath();
		// Read Bookmark
		if (BookmarkFile.exists()) {
			ReadAndParse(BookmarkFile);
		}

		// Runs even when no file exists, so the empty-list notice is shown.
		updateListView();

		// For example, 75000 ms is shown as "01:15".
		EditPosition.setText(formatDuration(CurrentPosition));

	}

	@Override
	protected void onPause() {
		super.onPause();
		// An unread file is never overwritten with a partial list.
		if (ReadFailed) {
			return;
		}
		if (!Bookmarks.isEmpty()) {
			StringBuilder text = new StringBuilder();
			for (Object_BookmarksRow o : Bookmarks) {
				// Each line is "position;label" with the position in milliseconds, the same form
				// ReadAndParse reads back.
				text.append(o.getPosition() + ";" + o.getLabel() + "\n");
			}
			String TextToWrite = text.toString().trim();
			try {
				// A null encoding makes Commons IO use the platform default charset.
				FileUtils.writeStringToFile(new File(BookmarkPath),
						TextToWrite, (String) null);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// Deleting every bookmark removes the file rather than leaving it empty.
			if (new File(BookmarkPath).exists()) {
				try {
					new File(BookmarkPath).delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Item id added in the context menu and matched in onContextItemSelected.
	 */
	private static final int CONTEXTMENU_DELETE = 0;

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case CONTEXTMENU_DELETE:
			Bookmarks.remove(info.position);
			updateListView();
			return true;
		}
		return false;
	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		// The caller gets the stored millisecond position under "Position", not the displayed
		// text.
		setResult(RESULT_OK,
				new Intent().putExtra("Position",
						Bookmarks.get(position).getPosition()));
		finish();
	}

	/**
	 * Formats in GMT so that Date(0) reads as 00:00. The hour field appears only from one hour up:
	 * 59000 gives "00:59" and 3725000 gives "01:02:05".
	 */
	private String formatDuration(int MilliSeconds) {
		SimpleDateFormat timeFormat;
		if (MilliSeconds >= 3600 * 1000) {
			timeFormat = new SimpleDateFormat("HH:mm:ss");
		} else {
			timeFormat = new SimpleDateFormat("mm:ss");
		}
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		return timeFormat.format(new Date(MilliSeconds));
	}

	/**
	 * A read failure leaves an empty string, so nothing is added. Lines without ";" are skipped. A
	 * position that won't parse becomes 0. Everything after the first ";" is the label.
	 */
	private void ReadAndParse(File BookmarkFile) {
		String bookmarks = "";
		try {
			bookmarks = FileUtils.readFileToString(BookmarkFile);
		} catch (IOException e1) {
			ReadFailed = true;
			e1.printStackTrace();
		}
		String[] array = bookmarks.split("\n");
		for (String line : array) {
			if (line.contains(";")) {
				// A limit of 2 keeps any further ";" inside the label: "90000;Intro; part 1" gives
				// position 90000 and label "Intro; part 1".
				String[] tmp = line.split(";", 2);
				if (tmp.length >= 1) {
					int p = 0;
					try {
						// Trimming allows spaces around the number.
						p = Integer.parseInt(tmp[0].trim());
					} catch (Exception e) {
					}
					// With a limit of 2, "5000;" splits to two fields and the label is empty.
					if (tmp.length == 1) {
						Bookmarks.add(new Object_BookmarksRow(
								formatDuration(p), "", p));
					} else if (tmp.length == 2) {
						Bookmarks.add(new Object_BookmarksRow(
								formatDuration(p), tmp[1].trim(), p));
					}
				}
			}
		}
	}

	private void updateListView() {
		// A fresh adapter is set in both cases, so removing the last row also clears the list.
		if (Bookmarks.isEmpty()) {
			NoFound.setVisibility(View.VISIBLE);
		} else {
			NoFound.setVisibility(View.GONE);
		}
		setListAdapter(new ListAdapter(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_bookmarks_add_button:
			String position = EditPosition.getText().toString();
			if (!position.contains(":")) {
				Toast.makeText(this, "Bad Format", Toast.LENGTH_LONG).show();
				break;
			} else {
				String tmp[] = position.split(":");
				try {
					if (tmp.length == 2 || tmp.length == 3) {
						if (tmp.length == 2) {
							// For example, "12:30" gives 12*60000 + 30*1000 = 750000 ms.
							int c = Integer.parseInt(tmp[0].trim()) * 60 * 1000
									+ Integer.parseInt(tmp[1].trim()) * 1000;
							if (Integer.parseInt(tmp[0].trim()) * 60 * 1000 > 59 * 60 * 1000
									|| Integer.parseInt(tmp[1].trim()) * 1000 > 59 * 1000) {
								Toast.makeText(this, "Bad Format",
										Toast.LENGTH_LONG).show();
								break;
							}
							Bookmarks.add(new Object_BookmarksRow(position,
									EditLabel.getText().toString(), c));
						} else if (tmp.length == 3) {
							// For example, "1:02:05" gives 3600000 + 120000 + 5000 = 3725000 ms.
							// Only the minute and second parts are range-checked.
							int c = Integer.parseInt(tmp[0].trim()) * 3600
									* 1000 + Integer.parseInt(tmp[1].trim())
									* 60 * 1000 + Integer.parseInt(tmp[2].trim())
									* 1000;
							if (Integer.parseInt(tmp[1].trim()) * 60 * 1000 > 59 * 60 * 1000
									|| Integer.parseInt(tmp[2].trim()) * 1000 > 59 * 1000) {
								Toast.makeText(this, "Bad Format",
										Toast.LENGTH_LONG).show();
								break;
							}
							Bookmarks.add(new Object_BookmarksRow(position,
									EditLabel.getText().toString(), c));
						}

					} else {
						Toast.makeText(this, "Bad Format", Toast.LENGTH_LONG)
								.show();
						break;
					}

				} catch (Exception e) {
					Toast.makeText(this, "Bad Format", Toast.LENGTH_LONG)
							.show();
					e.printStackTrace();
					break;
				}
			}
			// Reached only after a bookmark was added.
			updateListView();
		}
	}

	class ListAdapter extends ArrayAdapter {
		Activity context;

		ListAdapter(Activity context) {
			super(context, R.layout.row_bookmarks, Bookmarks);
			this.context = context;
		}

		/**
		 * Reuses convertView when one is given and inflates a row only when it is null. Each row
		 * shows the formatted time followed by the label.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			if (row == null) {
				row = context.getLayoutInflater().inflate(
						R.layout.row_bookmarks, null);
			}

			TextView text = (TextView) row
					.findViewById(R.id.row_bookmarks_position_textview);
			text.setText(Bookmarks.get(position).getTime() + " "
					+ Bookmarks.get(position).getLabel());

			return row;
		}
	}

}
