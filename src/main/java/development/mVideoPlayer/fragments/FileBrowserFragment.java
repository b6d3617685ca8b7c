/*
 * Browses folders with a single loader (id 5) of type FileListLoader, which carries the path, a
 * reset flag and a navigate-back flag. onLoadFinished passes each result to updateListing. That
 * method puts an up entry first, adds a spacer on non-mobile layouts, picks the adapter class by
 * layout and restores or saves scroll positions on the history stack. A click on a directory
 * restarts the loader with the new path. A click on a file builds a playlist of the file rows
 * shown and hands it to the activity's MediaActionListener. A long press offers info, play, rename
 * and delete.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.StyleableAttributes;
import afzkl.development.mVideoPlayer.data_objects.Dimensions;
import afzkl.development.mVideoPlayer.data_objects.PlaylistSelection;
import afzkl.development.mVideoPlayer.dialogs.RemoveDialog;
import afzkl.development.mVideoPlayer.imageloader.CacheParams;
import afzkl.development.mVideoPlayer.imageloader.FileImageLoader;
import afzkl.development.mVideoPlayer.imageloader.ImageCache;
import afzkl.development.mVideoPlayer.imageloader.MemoryUtils;
import afzkl.development.mVideoPlayer.imageloader.PathImageLoader;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

public class FileBrowserFragment extends BaseListFragment implements
		LoaderManager.LoaderCallbacks, View.OnCreateContextMenuListener {
	
	private FileBrowserAdapter adapter;
	private MediaActionListener callbacks;
	/**
	 * Collects the paths of type-0 rows that are files, in list order, and finds the selected
	 * file's index among them. For example, rows [up, dirA, v1, v2] with position 3 selected give
	 * [v1, v2] and index 1. If the selected path is not in the list, the index is -1.
	 */
	private PlaylistSelection getVideoPlaylist(FileBrowserAdapter adapter, int selectIndex){
		String selectPath=adapter.getItemAt(selectIndex).file.getPath();
		
		ArrayList<String> videos=new ArrayList<String>();
		for (int i=0;i<adapter.getCount();i++){
			FileListItem item=adapter.getItemAt(i);
			if (item.type==0 && item.file.isFile()){
				videos.add(item.file.getPath());
			}
		}
		return new PlaylistSelection(videos,videos.indexOf(selectPath));
	}
	
	public static FileBrowserFragment newInstance() {
		return new FileBrowserFragment();
	}

	// scroll positions of the directories navigated into
	private Stack history = new Stack();
	/**
	 * null means the loader was given no path, which is the storage list.
	 */
	private File currentDirectory = null;
	/**
	 * Set once a storage root at storage index 3 has been listed, and cleared when the storage
	 * list is shown again.
	 */
	private boolean deviceStorageShown = false;

	/**
	 * Read from the layout attributes in onInflate. In pick mode, file clicks and the context menu
	 * do nothing.
	 */
	private boolean pickMode=false;
	
	/**
	 * Created only for the mobile layout. It is used only by ThumbnailFileBrowserAdapter, which is
	 * also only created on mobile.
	 */
	FileImageLoader thumbnailLoader;
	
	private int thumbnailWidth;
	private int thumbnailHeight;
	private boolean skipInfoScreen=false;
	
	/**
	 * Sends the whole folder's video list with the chosen index, so the player can move on to the
	 * next files. The action value goes to the listener as is.
	 */
	private void playVideo(int position, int action){
		
		PlaylistSelection playlist=getVideoPlaylist(adapter, position);
		Bundle args = new Bundle();
		args.putInt("index", playlist.getIndex());
		args.putInt("type", 4);
		// callbacks is null when the activity doesn't implement MediaActionListener or after
		// onDetach, and then nothing is played.
		if (callbacks!=null)
			callbacks.onPlayMedia(playlist.getPaths(), args, action);
	}
	
	private void initThumbnailLoader(Bundle savedInstanceState){
		loadPreferences();
		if(isMobileLayout()){
			thumbnailWidth=getResources().getDimensionPixelSize(R.dimen.thumbnail_list_item_width);
			thumbnailHeight=getResources().getDimensionPixelSize(R.dimen.thumbnail_list_item_height);
			
			CacheParams cacheParams =new CacheParams(null);
			// The memory cache gets a tenth of the memory class converted to bytes. For example,
			// 64 gives 64*1024*1024/10 = 6710886 bytes.
			cacheParams.memoryCacheSize=
					MemoryUtils.getMemoryClass(getActivity())*1024*1024/10;
			thumbnailLoader = new PathImageLoader(getActivity(), thumbnailWidth, thumbnailHeight);
			thumbnailLoader.setPlaceholder(R.drawable.ic_mobile_no_thumb);
			thumbnailLoader.setImageCache(ImageCache.getInstance(getActivity(), cacheParams));
		}
	}
	
	/**
	 * reinit is true only from onActivityCreated, so that a retained fragment keeps its existing
	 * loader. Every other call restarts loader 5 so that the new path and flags take effect.
	 */
	private void loadDirectory(boolean reinit, String path, boolean nav, boolean reset) {
		Bundle args=new Bundle();
		args.putBoolean("reset_adapter", reset);
		args.putBoolean("nav_back", nav);
		args.putString("path", path);
		if (reinit){
			// a loader that was reset has to be restarted, otherwise the existing one is reused
			Loader l=getLoaderManager().getLoader(5);
			if (l!=null && l.isReset()){
				getLoaderManager().restartLoader(5, args, this);
			}else
				getLoaderManager().initLoader(5, args, this);
		}else{
			getLoaderManager().restartLoader(5, args, this);
		}
		
	}
	
	private void loadPreferences() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		skipInfoScreen=sp.getBoolean("media_browser_skip_info_screen",
				false);
	}

	/**
	 * Copies the loaded list so that the entries added at the front don't change the loader's own
	 * data.
	 */
	public void updateListing(Loader loader, ArrayList data) {
		App.logDebug("FileBroserFragment: onLoadFinish()");
		final FileListLoader fileloader = (FileListLoader) loader;
		final ArrayList files = new ArrayList(
				(ArrayList) data);

		// Worked out before currentDirectory is replaced, so it tells whether the same folder was
		// just reloaded.
		boolean isSame = currentDirectory != null
				&& currentDirectory.getPath().equals(
						fileloader.getPath());
		if (fileloader.getPath() != null) {
			currentDirectory = new File(fileloader.getPath());
		} else {
			currentDirectory = null;
		}

		if (currentDirectory != null) {
			File parentDir = null;
			parentDir = currentDirectory.getParentFile();
			boolean isDeviceStorage = fileloader
					.isDeviceStorage(currentDirectory
							.getAbsolutePath());
			int storageIndex = -1;
			if (isDeviceStorage)
				storageIndex = fileloader
						.getStorageIndex(currentDirectory
								.getAbsolutePath());

			// at a storage root the up entry leads back to the storage list
			if (isDeviceStorage
					&& (!deviceStorageShown || storageIndex == 3)) {
				// Only a storage root at index 3 marks the storage as shown. After that, other
				// storage roots get an up entry to their real parent instead of to the storage
				// list.
				if (storageIndex == 3)
					deviceStorageShown = true;
				parentDir = null;
				FileListItem root=new FileListItem(parentDir,
						1, -1);
				
				root.setName(getString(R.string.file_browser_device_storage));
				files.add(0,
						root);
			} else {
				// getParentFile returns null at the top of the file system. That up entry then
				// also leads to the storage list through the null-file case in onListItemClick.
				files.add(0,
						new FileListItem(parentDir,
								1, -1));
			}
			
			// The spacer goes at index 1, which is where getViewTypeCount looks for it.
			if (!isMobileLayout()){
				files.add(1, 
						new FileListItem(null,
								2, -1));
			}
			
		} else {
			// The storage list has no up entry, and it resets the flag so the next storage root
			// again leads back here.
			deviceStorageShown = false;
		}

		// Records the first visible row and its top offset before the items are replaced, so the
		// position can be pushed onto history when entering a folder.
		int saveIndex = getListView().getFirstVisiblePosition();
		int y = 0;
		View v = getListView().getChildAt(0);
		if (v != null) {
			y = v.getTop() - getListView().getPaddingTop();
		}

		// A new adapter is built when there is none yet or when the loader asked for a reset,
		// which every click does. Otherwise the items are swapped into the current adapter.
		if (adapter == null || fileloader.isResetAdapter()) {
			if (isMobileLayout())
				adapter = new ThumbnailFileBrowserAdapter(this, getActivity(), files);
			else
				adapter = new FileBrowserAdapter(this, getActivity(), files);
			setAdapter(adapter);
		} else {
			adapter.setItems(files);
		}
		
		if (isMobileLayout()){
			Dimensions p = takeSavedPosition();
			if (p != null) {
				getListView().setSelectionFromTop(p.width, p.height);
			}
		}

		// Going back pops the position saved when the folder was entered. For example, after
		// scrolling to row 12 at offset -30 in /a and opening /a/b, the pair (12, -30) is pushed,
		// and going back restores it. Reloading the same folder pushes nothing.
		if (fileloader.isNavigatingBack()) {
			if (!history.isEmpty()) {
				Dimensions p = (Dimensions) history.pop();
				getListView().setSelectionFromTop(p.width, p.height);
			}
		} else {
			if (!isSame)
				history.push(new Dimensions(saveIndex, y));
		}
	}

	@Override
	public void onListItemClick(AdapterView l, View v, int position, long id) {
		// The up entry (type 1) sets nav_back so that the history is popped. A null file means the
		// storage list.
		final FileListItem fi = (FileListItem) getAdapter().getItem(position);
		if (fi.file == null) {
			loadDirectory(false, null, fi.type == 1, true);
		} else if (fi.file.isDirectory()){
			loadDirectory(false, fi.file.getPath(), fi.type == 1, true);
		}else if (!pickMode){
			playVideo(position, 0);
		}
	}

	/**
	 * Acts as a click on row 0 when that row is an up entry. It returns false when there is none,
	 * for example in the storage list.
	 */
	public boolean navigateUp() {
		boolean up = false;
		if (getAdapter() != null && getAdapter().getItem(0)!=null &&
				((FileListItem)getAdapter().getItem(0)).type == 1) {
			onListItemClick(getListView(), null, 0, 0);
			up = true;
		}
		return up;
	}
	
	public File getCurrentDirectory(){
		return currentDirectory;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reloads the current folder, or the storage list when none is set. A new adapter is
		// requested only if there is none yet.
		loadDirectory(true, currentDirectory==null ? null : currentDirectory.getPath(), false, adapter==null);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// An activity that doesn't implement the listener is accepted, and callbacks stays null.
		try{
			callbacks=(MediaActionListener)activity;
		}
		catch(ClassCastException e){
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item ids match those added in onCreateContextMenu: 0 is info (action 1), 3 is play
		// (action 2), 1 is rename and 2 is delete.
		AdapterView.AdapterContextMenuInfo acmi=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		FileListItem fli=adapter.getItemAt(acmi.position);
		switch(item.getItemId()){
			case 0:
				playVideo(acmi.position, 1);
				return true;
			case 3:
				playVideo(acmi.position, 2);
				return true;
			case 1:
				FragmentTransaction ft=getFragmentManager().beginTransaction();
				// Any dialog already shown under the "dialog" tag is removed first, so only one is
				// ever open.
				Fragment prev=getFragmentManager().findFragmentByTag("dialog");
				if (prev!=null)
					ft.remove(prev);
				ft.addToBackStack(null);
				RenameFileDialog.newInstance(fli.file.getPath()).show(ft, "dialog");
				return true;
			case 2:
				ft=getFragmentManager().beginTransaction();
				prev=getFragmentManager().findFragmentByTag("dialog");
				if (prev!=null)
					ft.remove(prev);
				ft.addToBackStack(null);
				RemoveDialog.newInstance(true, fli.file.getPath()).show(ft, "dialog");
				return true;
			default:
				return false;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained so the current folder, history and adapter survive configuration changes.
		setRetainInstance(true);
		initThumbnailLoader(savedInstanceState);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Only file rows outside pick mode get a menu. Rename and delete appear only when both the
		// file and its folder are writable.
		if (v==getListView() && !pickMode){
			AdapterView.AdapterContextMenuInfo acmi=(AdapterView.AdapterContextMenuInfo)menuInfo;
			FileListItem fli=adapter.getItemAt(acmi.position);
			if (fli.file != null && fli.file.isFile()){
				// Info is offered only on mobile with the skip-info setting on. Play is offered
				// only on the non-mobile layout.
				if (skipInfoScreen && isMobileLayout()){
					menu.add(0, 0, 0, R.string.action_video_info);
				}else if (!isMobileLayout()) {
					menu.add(0, 3, 0, R.string.action_play);
				}
				if (fli.file.canWrite() && fli.file.getParentFile().canWrite()){
					menu.add(0, 1, 0, R.string.action_rename);
					menu.add(0, 2, 0, R.string.action_delete);
				}
			}
		}
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Reads the flags that loadDirectory packed into the bundle.
		FileListLoader loader = new FileListLoader(getActivity(), args.getBoolean(
				"reset_adapter", false));
		loader.setPath(args.getString("path"));
		loader.setNavigateBack(args.getBoolean("nav_back"));
		return loader;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_file_browser, container,
				false);
		((ListView)v.findViewById(R.id.adapterView)).setOnCreateContextMenuListener(
				this);
		return v;
	}
	
	@Override
	public void onDestroy() {
		getMediaRegistry().removeListener("fragment_browse");
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		callbacks=null;
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
		TypedArray array=activity.obtainStyledAttributes(attrs,
				StyleableAttributes.FileBrowserArguments);
		// Index 0 of the FileBrowserArguments attributes sets pick mode, and its default is off.
		pickMode=array.getBoolean(0, false);
		array.recycle();
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		updateListing(loader,(ArrayList)data);
	}

	@Override
	public void onLoaderReset(Loader l) {
		App.logDebug("FileBrowserFragment: onLoaderReset()");
		// Drops the adapter so the next result builds a new one.
		adapter = null;
		setAdapter(adapter);
		
	}

	@Override
	public void onResume() {
		// Re-reads the skip-info setting so the next context menu follows any change.
		loadPreferences();
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
