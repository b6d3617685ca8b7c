/*
 * Shows the items of one playlist in a drag-sortable list with thumbnails and offers playback and
 * playlist options. onCreate builds the database handle, date format and thumbnail loader.
 * onCreateView builds the list with a multi-choice action mode, an item click listener and a drag
 * controller. updatePlaylist loads the items asynchronously through PlaylistLoaderTask. The
 * fragment retains its instance, so after a configuration change onActivityCreated re-attaches the
 * surviving adapter to the newly created list.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;
import app.development.mVideoPlayer.activities.PreferencesActivity;
import app.development.mVideoPlayer.activities.VideoPlayerActivity;
import afzkl.development.mVideoPlayer.data_objects.MediaItem;
import afzkl.development.mVideoPlayer.data_objects.Playlist;
import afzkl.development.mVideoPlayer.database.PlaylistDatabase;
import afzkl.development.mVideoPlayer.dialogs.AboutDialog;
import afzkl.development.mVideoPlayer.imageloader.CacheParams;
import afzkl.development.mVideoPlayer.imageloader.ImageCache;
import afzkl.development.mVideoPlayer.imageloader.MemoryUtils;
import afzkl.development.mVideoPlayer.imageloader.PathImageLoader;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PlaylistFragment extends Fragment {
    
    DragSortListView listView;
    private ProgressBar progressBar;
    PlaylistDatabase dbHelper;
    PlaylistItemsAdapter adapter;
    SimpleDateFormat dateFormat;
    PathImageLoader thumbFetcher;
    private int thumbWidth, thumbHeight;
    private String[] playlistNames;

	OnChangedListener callback;

	/**
	 * Checked items are collected first and removed afterwards, because removing by index during
	 * the scan would shift later rows. With rows 0 and 1 checked, removing row 0 first would move
	 * the old row 1 to index 0. The adapter changes at once, while RemoveItemsRunnable deletes the
	 * database rows on a separate thread.
	 */
	void removeChecked(SparseBooleanArray checked) {
		ArrayList<MediaItem> removeItems = new ArrayList<MediaItem>();

		for (int i = 0; i < adapter.getCount(); i++) {
			if (checked.get(i)) {
				removeItems.add(adapter.getItemAt(i));
			}
		}

		// remove from adapter
		for (MediaItem item : removeItems) {
			adapter.removeItem(item);
		}

		// remove from database
		Thread deleteEntriesThread = new Thread(new RemoveItemsRunnable(this, removeItems));
		deleteEntriesThread.start();
	}

	/**
	 * Swaps the progress bar and the list. Without animation, clearAnimation stops any fade still
	 * running, so the visibility change shows at once.
	 */
	void setContentVisible(boolean visible, boolean animate) {
		if (visible) {
			if (animate) {
				progressBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
				listView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
			} else {
				progressBar.clearAnimation();
				listView.clearAnimation();
			}
			
			progressBar.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			if (animate) {
				progressBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
				listView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
			} else {
				progressBar.clearAnimation();
				listView.clearAnimation();
			}
			
			progressBar.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}
	
	private void setUpAdapter() {
		dbHelper = PlaylistDatabase.getInstance(getActivity());

		dateFormat = new SimpleDateFormat();
		// Dates are formatted as a two-digit day, a short month name and a four-digit year.
		dateFormat.applyPattern("dd MMM yyyy");

		thumbWidth = getResources().getDimensionPixelSize(R.dimen.thumbnail_list_item_width);
		thumbHeight = getResources().getDimensionPixelSize(R.dimen.thumbnail_list_item_height);

		CacheParams cacheParams = new CacheParams(null);
		// The cache gets a tenth of the app's memory class, in bytes: a memory class of 64 gives
		// 1024*1024*64/10 = 6710886 bytes.
		cacheParams.memoryCacheSize = 1024 * 1024 * MemoryUtils.getMemoryClass(getActivity()) / 10;

		thumbFetcher = new PathImageLoader(getActivity(), thumbWidth, thumbHeight);
		thumbFetcher.setPlaceholder(R.drawable.ic_mobile_no_thumb);
		thumbFetcher.setImageCache(ImageCache.getInstance(getActivity(), cacheParams));
	}

    public int getColumnCount() {
        // A landscape screen (wider than tall) counts as two columns; portrait and square screens
        // count as one. onCreateOptionsMenu adds the play action only for two columns.
        return getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels
                ? 2 : 1;
    }
	
	public DragSortController createDragController(DragSortListView dslv) {
    	// Drags start only from the item's drag handle, on drag movement. Swipe removal is off and
    	// reordering is on.
    	DragSortController controller = new DragSortController(dslv);
    	controller.setDragHandleId(R.id.item_drag_handle);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
    	controller.setDragInitMode(DragSortController.ON_DRAG);
    	controller.setBackgroundColor(0xFFCDCDCD);
    	
    	return controller;
	}
    
    public void playFromIndex(int startIndex) {
    	// Does nothing while no playlist is loaded or when it has no paths. Otherwise every path
    	// goes to the player together with the start index and a playlist flag.
    	if (adapter != null) {
    		ArrayList paths = adapter.getPaths();
    		
    		if (!paths.isEmpty()) {
				Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
				intent.putStringArrayListExtra("video_paths", paths);
				intent.putExtra("index_start", startIndex);
				intent.putExtra("is_playlist", true);
	
				startActivity(intent);
    		}
    	}
    }
    
    public void updatePlaylist(Playlist playlist, String[] playlistNames) {
    	// The names are kept for the rename dialog; the items load in PlaylistLoaderTask.
    	this.playlistNames = playlistNames;
    	
    	new PlaylistLoaderTask(this).execute(new Playlist[]{playlist});
    }
    
    public void setCallback(OnChangedListener callback) {
    	this.callback = callback;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	
    	// Retaining keeps the adapter, database handle and loader across rotation. onCreate is not
    	// called again then, but onCreateView is, so the new list view needs the old adapter
    	// attached here.
    	this.setRetainInstance(true);

		setHasOptionsMenu(true);

		// keep playlist if screen rotates
		if (adapter != null) {
			listView.setAdapter(adapter);
			// Drops are handed to the adapter only for playlists of type 0; other types get no
			// drop listener.
			listView.setDropListener(adapter.getPlaylist().getType() == 0 ? adapter : null);

			setContentVisible(true, false);
		}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setUpAdapter();
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (getColumnCount() == 2) {
			menu.add(0, 0, 0, R.string.action_play).setIcon(R.drawable.ic_action_play).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		}

    	// With a hardware menu key, the secondary items go into a submenu under id 5, shown as an
    	// always-visible overflow icon. Otherwise they are added to the menu directly. Rename and
    	// delete appear only for a loaded playlist of type 0.
    	if (ViewConfiguration.get(getActivity()).hasPermanentMenuKey()) {
    		App.logDebug("Has hardware menu key!");
    		
    		SubMenu menuOptions = menu.addSubMenu(0, 5, 0, "").setIcon(R.drawable.ic_action_overflow);
	
			menu.findItem(5).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    		if (adapter != null && adapter.getPlaylist().getType() == 0) {
    			menuOptions.add(0, 2, 0, R.string.action_rename);
    			
    			menuOptions.add(0, 1, 0, R.string.action_delete);
    		}
    		
    		menuOptions.add(0, 3, 0, R.string.action_preferences);
    		
    		menuOptions.add(0, 4, 0, R.string.action_about);
    	} else {
    		if (adapter != null && adapter.getPlaylist().getType() == 0) {
	    		menu.add(0, 2, 0, R.string.action_rename);
	    		
	    		menu.add(0, 1, 0, R.string.action_delete);
    		}
    		
    		menu.add(0, 3, 0, R.string.action_preferences);

    		menu.add(0, 4, 0, R.string.action_about);
    	}
    	
    	super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View playlistView = inflater.inflate(R.layout.fragment_playlist, container, false);
    	listView = (DragSortListView)playlistView.findViewById(android.R.id.list);
    	progressBar = (ProgressBar)playlistView.findViewById(android.R.id.progress);
    	
		// A long press starts the action mode handled by ItemsActionModeListener. The drag
		// controller serves as both float view manager and touch listener, so touches on the
		// handle start drags.
		listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setMultiChoiceModeListener(new ItemsActionModeListener(PlaylistFragment.this));

		listView.setOnItemClickListener(new PlaylistItemClickListener(PlaylistFragment.this));

		// set up drag sort listener
		DragSortController dragSortController = createDragController(listView); 

		listView.setFloatViewManager(dragSortController);
		listView.setOnTouchListener(dragSortController);
		listView.setDragEnabled(true);

		return playlistView;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        
        // Ids match those added in onCreateOptionsMenu. Ids 1 and 2 are added only when the
        // adapter exists and its playlist has type 0, so their cases can use the adapter.
        switch (item.getItemId()) {
			case 0: // play playlist

				playFromIndex(0);

				break;

			case 1: // delete playlist

        		DeletePlaylistDialog deleteDialog = new DeletePlaylistDialog();
        		deleteDialog.setConfirmListener(new PlaylistDeleteListener(PlaylistFragment.this));
        		deleteDialog.show(getFragmentManager(), "delete_dialog");

				break;

			case 2: // rename playlist

        		// Passes the current name and the names last given to updatePlaylist.
        		RenamePlaylistDialog renameDialog = RenamePlaylistDialog.newInstance(adapter.getPlaylist().getName(), playlistNames);
        		renameDialog.setListener(new PlaylistRenameListener(PlaylistFragment.this));
        		renameDialog.show(getFragmentManager(), "rename_dialog");

				break;

			case 3: // preferences

				startActivity(new Intent(getActivity(), PreferencesActivity.class));

				break;

			case 4: // about

        		new AboutDialog(getActivity()).show();

				break;

			default:
				// Other ids, including the submenu id 5 itself, fall through to the superclass.
				handled = super.onOptionsItemSelected(item);
				break;
        }
        
    	return handled;
    }

}
