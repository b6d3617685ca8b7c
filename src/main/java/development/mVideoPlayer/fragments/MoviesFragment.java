/*
 * Movie browser list built on BaseListFragment. A MoviesLoader supplies a cursor of movies, and
 * showCursor wraps it in a MoviesCursorAdapter and restores the scroll position. Item clicks build
 * a playlist of every listed path and pass it to the host through MediaActionListener. onCreate
 * reads preferences and prepares the database and a poster loader, and onActivityCreated starts
 * the loader. Mobile layouts get a multi-select list with an action mode and other layouts a grid
 * with a long-click handler; on non-mobile layouts a pending first-item flag plays row 0 after
 * loading.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;
import app.development.mVideoPlayer.activities.MediaBrowserActivity;
import afzkl.development.mVideoPlayer.data_objects.Dimensions;
import afzkl.development.mVideoPlayer.data_objects.PlaylistSelection;
import afzkl.development.mVideoPlayer.database.VideoDatabase;
import afzkl.development.mVideoPlayer.imageloader.FileImageLoader;
import afzkl.development.mVideoPlayer.imageloader.ImageCache;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;

public class MoviesFragment extends BaseListFragment 
		implements LoaderManager.LoaderCallbacks {
	
	private VideoDatabase database;
	
	/**
	 * Package-visible so the action mode and long-click helpers can reach the current cursor
	 * adapter.
	 */
	MoviesCursorAdapter adapter;
	
	private MediaActionListener actionListener;
	
	FileImageLoader posterLoader;
	
	private int posterWidth;
	private int posterHeight;
	
	/**
	 * Refreshed from preferences in onCreate and again in onResume.
	 */
	boolean skipInfoScreen = false; 

	/**
	 * Walks the whole cursor to collect every path, then locates the clicked path by value. For
	 * paths [a, b, c] and a click on b the index is 1; a duplicate path resolves to its first
	 * occurrence, and a path not found yields -1.
	 */
	private PlaylistSelection buildPlaylist(CursorAdapter adapter, int index) {
		MoviesCursorAdapter a = (MoviesCursorAdapter) adapter;
		String currentPath = a.getStringValue("path", index);
		ArrayList<String> paths = new ArrayList<String>();
		Cursor cursor = (Cursor)a.getCursor();
		if (cursor != null && cursor.getCount() > 0) {
			// step before the first row so the loop starts at row 0
			cursor.moveToFirst();
			cursor.moveToPrevious();
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(cursor.getColumnIndex("path")));
			}
		}		
		
		return new PlaylistSelection(paths, paths.indexOf(currentPath));
	}
	
	public static MoviesFragment newInstance() {
		MoviesFragment fragment = new MoviesFragment();
		
		return fragment;
	}
	
	/**
	 * The extras carry the playlist index, type 0, the row's resume position, its watched mark (1
	 * means watched) and its title. Nothing is sent when no listener is attached.
	 */
	void playItem(int position, int mode) {
		PlaylistSelection sel = buildPlaylist(adapter, position);
		Bundle extras = new Bundle();
		extras.putInt("index", sel.getIndex());
		extras.putInt("type", 0);
		extras.putInt("resume", adapter.getIntValue("resume_position", position));
		extras.putBoolean("watched", adapter.getIntValue("marked_watched", position) == 1);
		extras.putString("title", adapter.getStringValue("title", position));
		if (actionListener != null)
			actionListener.onPlayMedia(sel.getPaths(), extras, mode);
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		App.logDebug("MoviesFragment: onActivityCreated()");
		
		// Reuses loader 0 if it already exists, and asks for a fresh adapter only when this
		// fragment holds none yet.
		startLoader(true, adapter == null);
	}
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// Rethrown with a message naming the activity, so a host that lacks the interface
			// fails right at attach.
			actionListener = (MediaActionListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + 
					" must implement MediaActionListener");
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		App.logDebug("MoviesFragment: onCreate()");
		App.logDebug("MoviesFragment: savedInstanceState null: " + (savedInstanceState == null));
		
		
		init(savedInstanceState);
	}
	
	/**
	 * The database is fetched once from its shared instance. The poster loader decodes images to
	 * the large poster size and shows no_poster until an image arrives.
	 */
	private void init(Bundle savedInstanceState) {
		
		readPreferences();
		
		if (database == null) {
			database = VideoDatabase.getInstance(getActivity().getApplicationContext());
		}
		
		posterWidth = getResources().getDimensionPixelSize(R.dimen.poster_large_item_width);
		posterHeight = getResources().getDimensionPixelSize(R.dimen.poster_large_item_height);
		
		posterLoader = new FileImageLoader(getActivity(), posterWidth, posterHeight);
		posterLoader.setPlaceholder(R.drawable.no_poster);
		posterLoader.setImageCache(ImageCache.getInstance(getActivity(), MediaBrowserActivity.sharedConfig));
	}
	
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		
		// startLoader always supplies the reset_adapter argument.
		return new MoviesLoader(getActivity(), args.getBoolean("reset_adapter"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
				
		final View fragmentView = inflater.inflate(R.layout.fragment_movies, 
				container, false);
				
		// Mobile layouts expect a ListView under adapterView and other layouts a GridView,
		// matching the cast each branch performs.
		if (isMobileLayout()) {
			ListView mListView = (ListView) fragmentView.findViewById(R.id.adapterView);
	        if (mListView != null) {
	            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
	            mListView.setMultiChoiceModeListener(new MoviesActionModeCallback(this));
	        }
		} else {
			final GridView grid = (GridView) fragmentView.findViewById(R.id.adapterView);
			if (grid != null)
				grid.setOnItemLongClickListener(new MoviesItemLongClickListener(this));
		}
				
		return fragmentView;
	}
	
	public void onDestroy() {
		super.onDestroy();
		
		actionListener = null;
	}
	
	void showAddToPlaylistDialog(ArrayList paths) {
		
		AddToPlaylistDialogFragment frag = AddToPlaylistDialogFragment.newInstance(
				(String[])paths.toArray(new String[paths.size()]));
		
		frag.show(getFragmentManager(), "add_to_playlist_dialog");
	}
	
	/**
	 * initLoader keeps an existing loader along with its cached data and ignores the new bundle;
	 * restartLoader discards the old loader and queries again.
	 */
	private void startLoader(boolean useCache, boolean requestData) {
				
		Bundle bundle = new Bundle();
		bundle.putBoolean("reset_adapter", requestData);
		if (useCache) {
			getLoaderManager().initLoader(0, bundle, this);
		} else {
			getLoaderManager().restartLoader(0, bundle, this);
		}
	}
	
	private void readPreferences() {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
				
		skipInfoScreen = pref.getBoolean("media_browser_skip_info_screen", false);
	}
	
	@Override
	public void onListItemClick(AdapterView l, View v, int position, long id) {
		playItem(position, 0);		
	}
	
	public void showCursor(Loader loader, Cursor data) {
		
		App.logDebug("MoviesFragment: onLoadFinieshed()");
		
		// A new adapter is created when the loader asks for a reset or when none exists; otherwise
		// the new cursor replaces the old one in the existing adapter.
		if (((MoviesLoader)loader).takeResetAdapter() || adapter == null) {
			adapter = new MoviesCursorAdapter(this, getActivity(), data);
			App.logDebug("Create new adapter!");
		} else {			
			this.adapter.changeCursor(data);
		}
		
		// Calls setAdapter only for a new adapter object. A reused adapter is just told its data
		// changed, which keeps the list's state.
		if (adapter != getAdapter()) {
			setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}		
		
		// The saved position is consumed on the first load after a restore, so later reloads do
		// not jump back to it.
		if (isMobileLayout()) {
			Dimensions dim = takeSavedPosition();
			if (dim != null)
				getListView().setSelectionFromTop(dim.width, dim.height);
		}
		
		// takeFirstItemPending is evaluated only on non-mobile layouts, so on mobile the flag
		// stays set. Playback starts only when the adapter has rows.
		if (!isMobileLayout() && takeFirstItemPending()) {
			if (adapter != null && !adapter.isEmpty()) {
				onListItemClick(null, null, 0, 0);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {

		App.logDebug("MoviesFragment: onLoaderReset()");

		// swapCursor does not close the old cursor; the loader closes it in onReset.
		adapter.swapCursor(null);
		adapter = null;
		setAdapter(adapter);
	}
	
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		showCursor((Loader)loader, (Cursor)data);
	}
	
	@Override
	public void onResume() {
		readPreferences();
		
		super.onResume();
	}
}
