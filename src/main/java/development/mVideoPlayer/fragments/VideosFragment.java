/*
 * Shows the videos of the chosen folder from a cursor loader and starts playback on a click.
 * setFolder stores the folder and the TV-show flag and restarts the loader. The loader's query
 * copies both values when it is created. onLoadFinished builds the adapter once and afterwards
 * only changes its cursor. A click gathers every path in the cursor and passes them, with the
 * clicked index and that row's resume, watched and title values, to the attached activity.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.SortSettings;
import afzkl.development.mVideoPlayer.database.VideoDatabase;
import afzkl.development.mVideoPlayer.imageloader.CacheParams;
import afzkl.development.mVideoPlayer.imageloader.ImageCache;
import afzkl.development.mVideoPlayer.imageloader.ImageLoader;
import afzkl.development.mVideoPlayer.imageloader.PathImageLoader;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * The videos of one library folder (loader id 4, listening under "fragment_videos"). A click
 * plays the folder from that video through MediaActionListener.onPlayMedia (type 4).
 */
public class VideosFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks {

	/**
	 * Set in onAttach and cleared in onDetach, so clicks after detaching play nothing.
	 */
	private MediaActionListener listener;
	private VideoCursorAdapter adapter;
	private String folder;
	/**
	 * Unlike folder, this is not written to the saved state, so after recreation it is false until
	 * setFolder runs again.
	 */
	private boolean onlyTvShows;

	ImageLoader imageLoader;

	public static VideosFragment newInstance() {
		return new VideosFragment();
	}

	/**
	 * Shows the videos of a folder (the folder column of the library); reloads if the list is
	 * already shown.
	 */
	public void setFolder(String path, boolean onlyTvShows) {
		this.folder = path;
		this.onlyTvShows = onlyTvShows;
		// Before the view exists, the initLoader call in onActivityCreated picks up the new values
		// instead.
		if (getActivity() != null && getView() != null)
			getLoaderManager().restartLoader(4, null, this);
	}

	public boolean isGridLayout() {
		return adapterView instanceof GridView;
	}

	public Cursor getCursor() {
		// Null before the first load and after a loader reset.
		return adapter != null ? adapter.getCursor() : null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (MediaActionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement MediaActionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A folder already set through setFolder wins over the saved one.
		if (savedInstanceState != null && folder == null)
			folder = savedInstanceState.getString("folder");
		imageLoader = new PathImageLoader(getActivity(),
				getResources().getDimensionPixelSize(R.dimen.thumbnail_list_item_width),
				getResources().getDimensionPixelSize(R.dimen.thumbnail_list_item_height));
		imageLoader.setPlaceholder(R.drawable.ic_mobile_no_thumb);
		imageLoader.setImageCache(ImageCache.getInstance(getActivity(), new CacheParams(null)));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_videos, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(4, null, this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("folder", folder);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onListItemClick(AdapterView l, View v, int position, long id) {
		Cursor c = getCursor();
		ArrayList<String> paths = new ArrayList<String>();
		// Collects the path of every row in cursor order, so position indexes into paths. Clicking
		// row 2 of 5 sends five paths with index 2.
		for (int i = 0; c.moveToPosition(i); i++)
			paths.add(c.getString(c.getColumnIndex("path")));
		Bundle extras = new Bundle();
		extras.putInt("index", position);
		extras.putInt("type", 4);
		extras.putInt("resume", adapter.getIntAt("resume_position", position));
		// Only a stored 1 counts as watched.
		extras.putBoolean("watched", adapter.getIntAt("marked_watched", position) == 1);
		extras.putString("title", adapter.getStringAt("filename", position));
		if (listener != null)
			listener.onPlayMedia(paths, extras, 0);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Copied when the loader is made, so a later setFolder takes effect only through
		// restartLoader.
		final String folderName = folder;
		final boolean tvShows = onlyTvShows;
		return new CursorListLoader(getActivity(), false, "fragment_videos") {
			@Override
			Cursor query(SortSettings settings, boolean showHidden) {
				return VideoDatabase.getInstance(getContext().getApplicationContext()).getVideosInFolder(
						folderName, settings.getVideoSort(), settings.getVideoFilter(), tvShows, showHidden);
			}
		};
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		if (adapter == null) {
			adapter = new VideoCursorAdapter(this, getActivity(), (Cursor) data);
			setAdapter(adapter);
		} else {
			// changeCursor closes the previous cursor.
			adapter.changeCursor((Cursor) data);
		}
		// On non-mobile layouts, a pending first-item request plays row 0 as if it were clicked.
		// onListItemClick does not use the null views.
		if (!isMobileLayout() && takeFirstItemPending() && !adapter.isEmpty())
			onListItemClick(null, null, 0, 0);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// swapCursor(null) detaches the cursor without closing it. Dropping the adapter makes the
		// next load build a new one.
		if (adapter != null)
			adapter.swapCursor(null);
		adapter = null;
		setAdapter(null);
	}
}
