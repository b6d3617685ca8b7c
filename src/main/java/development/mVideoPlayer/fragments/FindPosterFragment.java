/*
 * Lets the user pick a poster for one video. PosterLoader starts from onActivityCreated with the
 * imdb_id and video_type arguments set by newInstance, and returns candidate URLs that
 * PosterListAdapter shows through this fragment's UrlImageLoader. The "Open Image" menu item
 * launches the gallery picker, and the picked image replaces the list with a one-row
 * SelectedImageAdapter. Tapping a row runs PosterDownloadTask, which saves the poster and reports
 * to the host activity through OnFindPosterListener; on the non-mobile layout the cancel button
 * reports through the same listener. AdHelper calls follow the lifecycle, and ads are loaded only
 * on the mobile layout.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.imageloader.CacheParams;
import afzkl.development.mVideoPlayer.imageloader.ImageCache;
import afzkl.development.mVideoPlayer.imageloader.MemoryUtils;
import afzkl.development.mVideoPlayer.imageloader.UrlImageLoader;
import afzkl.development.mVideoPlayer.util.AdHelper;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import java.util.ArrayList;

public class FindPosterFragment extends BaseListFragment implements
		LoaderManager.LoaderCallbacks<ArrayList>, View.OnClickListener {
	private Button cancelButton;
	OnFindPosterListener listener;
	UrlImageLoader imageLoader;
	String imdbId;

	public static FindPosterFragment newInstance(String imdbId, int video_type) {
		FindPosterFragment f = new FindPosterFragment();
		Bundle b = new Bundle();
		b.putString("imdb_id", imdbId);
		b.putInt("video_type", video_type);
		f.setArguments(b);
		return f;
	}

	/**
	 * Finds the file path of the picked image by querying the MediaStore DATA column for the
	 * returned content URI and reading the first row; the cursor is closed even when reading
	 * fails.
	 */
	private String getPathFromUri(Intent data, Context context) {
		Uri uri = data.getData();
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection,
				null, null, null);
		try {
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(projection[0]);
			return cursor.getString(columnIndex);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Both branches use loader id 10; initLoader reuses an existing loader with that id, while
	 * restartLoader discards it and loads again with the current arguments.
	 */
	private void startLoader(boolean newInstance) {
		Bundle data = getArguments();
		if (newInstance) {
			getLoaderManager().initLoader(10, data, this);
		} else {
			getLoaderManager().restartLoader(10, data, this);
		}
	}

	public void openImagePicker() {
		Intent i = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The same request code is matched in onActivityResult.
		startActivityForResult(i, 1000);
	}

	public void onPostersLoaded(Loader<ArrayList> loader, ArrayList data) {
		setAdapter(new PosterListAdapter(this, data));
	}

	@Override
	public void onListItemClick(AdapterView parent, View view, int position,
			long id) {
		PosterDownloadTask task;
		// After an image was picked, the adapter holds that single file, so its local path is
		// copied; otherwise the tapped poster's artist URL is fetched over the network.
		if (getAdapter() instanceof SelectedImageAdapter) {
			SelectedImageAdapter adapt = (SelectedImageAdapter) getAdapter();
			task = new PosterDownloadTask(this, true);
			task.execute(adapt.getPath(0));
		} else {
			PosterListAdapter adapt = (PosterListAdapter) getAdapter();
			task = new PosterDownloadTask(this, false);
			task.execute(adapt.getPoster(position).artist);
		}
	}

	@Override
	public boolean isMobileLayout() {
		return getResources().getBoolean(R.bool.is_mobile_layout);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(R.string.edit_info_activity_title_change_poster);
		CacheParams cacheParams = new CacheParams(null);
		// The memory cache gets a tenth of the app's memory class in bytes; for example, a memory
		// class of 64 gives 64*1024*1024/10 = 6710886 bytes.
		cacheParams.memoryCacheSize = (1024 * 1024 * MemoryUtils
				.getMemoryClass(getActivity())) / 10;
		imageLoader = new UrlImageLoader(getActivity(), 100, 100);
		imageLoader.setPlaceholder(R.drawable.no_poster);
		imageLoader
				.setImageCache(ImageCache.getInstance(getActivity(), cacheParams));
		if (isMobileLayout()) {
			/** AD STUFF **/
			AdHelper.loadAds(this);
		}
		// The image loader must exist before posters load, since PosterListAdapter reads it from
		// this fragment in getView.
		startLoader(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
			String path = getPathFromUri(data, getActivity());
			setAdapter(new SelectedImageAdapter(this, path));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnFindPosterListener; any other host fails here
			// with a message naming the interface.
			listener = (OnFindPosterListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFindPosterListener");
		}
	}

	@Override
	public void onClick(View view) {
		if (listener != null) {
			listener.onPosterDone(false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		Bundle b = getArguments();
		if (b != null) {
			// Kept for PosterDownloadTask, which names its output file after this id.
			imdbId = b.getString("imdb_id");
		}
	}

	@Override
	public Loader<ArrayList> onCreateLoader(int id, Bundle args) {
		// The loader's boolean flag is true only when video_type is 1.
		return new PosterLoader(getActivity(), args.getString("imdb_id"),
				args.getInt("video_type") == 1);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Item id 1 is what onOptionsItemSelected maps to the image picker.
		menu.add(0, 1, 0, "Open Image");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.fragment_find_poster, container, false);
		cancelButton = (Button) root.findViewById(R.id.btn_cancel);
		boolean mobileLayout = isMobileLayout();
		if (mobileLayout) {
			// On the mobile layout, the cancel button's whole container is removed; elsewhere the
			// ad container is removed, and cancel calls onClick, which reports
			// onPosterDone(false).
			root.removeView((View) cancelButton.getParent());
		} else {
			View ad = root.findViewById(R.id.adview_container);
			if (ad != null) {
				App.logDebug("Remove adview!");
				root.removeView(ad);
			}
			cancelButton.setOnClickListener(this);
		}
		return root;
	}

	@Override
	public void onDestroy() {
		/** AD STUFF **/
		AdHelper.destroyAds(this);
		super.onDestroy();
	}

	@Override
	public void onLoaderReset(Loader<ArrayList> loader) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case 1:
			handled = true;
			openImagePicker();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onLoadFinished(Loader<ArrayList> loader, ArrayList data) {
		onPostersLoaded(loader, data);

	}

	@Override
	public void onPause() {
		/** AD STUFF **/
		AdHelper.pauseAds(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		/** AD STUFF **/
		AdHelper.resumeAds(this);
	}
}
