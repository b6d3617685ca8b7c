/*
 * The loader returns a folder cursor from VideoDatabase, filtered and sorted by SortSettings.
 * onLoadFinished wraps the cursor in FolderAdapter the first time and only swaps the cursor
 * afterwards. A click reads the folder name and path from the cursor at the clicked row. The
 * hosting activity has to implement MediaActionListener.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.SortSettings;
import afzkl.development.mVideoPlayer.database.VideoDatabase;
import afzkl.development.mVideoPlayer.util.MediaUtils;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The folders of the library (loader id 3). A click opens the folder's videos through
 * MediaActionListener.onOpenFolder(folder name, folder).
 */
public class FoldersFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks {

	private MediaActionListener listener;
	private CursorAdapter adapter;

	public static FoldersFragment newInstance() {
		return new FoldersFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host of the wrong type fails at attach time with a clear message rather than later on
		// the first click.
		try {
			listener = (MediaActionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement MediaActionListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_folders, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Id 3 must stay unique among this fragment's loaders, since onCreateLoader builds the
		// same loader for any id.
		getLoaderManager().initLoader(3, null, this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that a click arriving after detach does nothing instead of reaching the old
		// activity.
		listener = null;
	}

	/**
	 * Moves the adapter's shared cursor to the row before reading, so the value belongs to that
	 * row. The adapter must be loaded, because it is null before the first load and after a reset.
	 */
	String getColumn(String column, int position) {
		Cursor c = adapter.getCursor();
		c.moveToPosition(position);
		return c.getString(c.getColumnIndex(column));
	}

	@Override
	public void onListItemClick(AdapterView l, View v, int position, long id) {
		if (listener != null)
			listener.onOpenFolder(getColumn("folder_name", position), getColumn("folder", position));
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// true asks for a new adapter on the first load. The key ties changes for this list to
		// reloads of this loader.
		return new CursorListLoader(getActivity(), true, "fragment_folders") {
			@Override
			Cursor query(SortSettings settings, boolean showHidden) {
				return VideoDatabase.getInstance(getContext().getApplicationContext()).getFolders(
						settings.getVideoFilter(), settings.getFolderSort(), false, showHidden);
			}
		};
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		if (adapter == null) {
			adapter = new FolderAdapter(getActivity(), (Cursor) data);
			setAdapter(adapter);
		} else {
			// Later loads keep the same adapter on the list and replace only its cursor.
			adapter.changeCursor((Cursor) data);
		}
		// On a wide layout the first row opens itself when the base class reports a first-item
		// request pending and the list has rows. The null views are fine because onListItemClick
		// uses only the position.
		if (!isMobileLayout() && takeFirstItemPending() && !adapter.isEmpty())
			onListItemClick(null, null, 0, 0);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// swapCursor, unlike changeCursor, leaves the old cursor open, because the loader owns
		// that cursor and closes it in onReset.
		if (adapter != null)
			adapter.swapCursor(null);
		// Clearing the field makes the next onLoadFinished build a fresh adapter.
		adapter = null;
		setAdapter(null);
	}

	/**
	 * Rows: folder name, video count and total size.
	 */
	private class FolderAdapter extends CursorAdapter {

		FolderAdapter(Context context, Cursor c) {
			super(context, c, false);
		}

		@Override
		public View newView(Context context, Cursor c, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.item_file_browser, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor c) {
			// The count picks the plural form by the device language's rules. For example, 1 gives
			// the singular string and 5 the plural one.
			int count = c.getInt(c.getColumnIndex("video_count"));
			((ImageView) view.findViewById(android.R.id.icon)).setImageResource(R.drawable.ic_browse_folder);
			((TextView) view.findViewById(android.R.id.title)).setText(c.getString(c.getColumnIndex("folder_name")));
			((TextView) view.findViewById(android.R.id.text1)).setText(count + " "
					+ getResources().getQuantityString(R.plurals.folder_list_videos, count));
			((TextView) view.findViewById(android.R.id.text2)).setText(
					MediaUtils.formatFileSize(c.getLong(c.getColumnIndex("folder_size"))));
		}
	}
}
