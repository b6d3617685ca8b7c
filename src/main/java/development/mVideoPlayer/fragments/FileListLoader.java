/*
 * Callers set path and navigateBack before a load. loadInBackground builds FileListItem rows
 * tagged with the current browse sort. The last delivered list is cached and handed out again on
 * restart. A change arriving through onToggle clears navigateBack and marks the content changed.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.SortSettings;
import afzkl.development.mVideoPlayer.ToggleListener;
import afzkl.development.mVideoPlayer.libraryscanner.LibraryScanner;
import afzkl.development.mVideoPlayer.util.StorageRoot;
import afzkl.development.mVideoPlayer.util.StorageUtils;

import android.content.AsyncTaskLoader;
import android.content.Context;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.apache.commons.io.filefilter.OrFileFilter;
import org.apache.commons.io.filefilter.AndFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists one folder (folders and video files, sorted by the browse sort) or, for a null path, the
 * storage roots. While started it listens to SortSettings under "fragment_browse".
 */
class FileListLoader extends AsyncTaskLoader implements ToggleListener {

	/**
	 * Keeps folders of any name, plus files whose suffix is in the scanner's video extension list,
	 * matched without regard to case. For example, movie.MKV passes if ".mkv" is listed.
	 */
	private static final FileFilter FILTER = new OrFileFilter(DirectoryFileFilter.DIRECTORY,
			new AndFileFilter(FileFileFilter.INSTANCE,
					new SuffixFileFilter(LibraryScanner.VIDEO_EXTENSIONS, IOCase.INSENSITIVE)));

	/**
	 * Read once when the loader is built, so a root mounted later shows up only in a new loader.
	 */
	private final StorageRoot[] roots = StorageUtils.getStorageRoots(true);
	private boolean resetAdapter;
	private boolean navigateBack;
	private String path;
	private ArrayList<FileListItem> items;

	public FileListLoader(Context context, boolean resetAdapter) {
		super(context);
		this.resetAdapter = resetAdapter;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setNavigateBack(boolean navigateBack) {
		this.navigateBack = navigateBack;
	}

	public boolean isNavigatingBack() {
		return navigateBack;
	}

	public boolean isResetAdapter() {
		return resetAdapter;
	}

	public boolean isDeviceStorage(String path) {
		return StorageUtils.isStorageRoot(roots, path);
	}

	/**
	 * The storage type of a root path (0 internal, 1 external, 3 filesystem root), -1 otherwise.
	 */
	public int getStorageIndex(String path) {
		return StorageUtils.getStorageRootType(roots, path);
	}

	@Override
	public void onToggle(boolean reloadAll) {
		resetAdapter = reloadAll;
		// A reload caused by a settings change is not a back navigation, whatever the last
		// navigation was.
		navigateBack = false;
		onContentChanged();
	}

	@Override
	public Object loadInBackground() {
		ArrayList<FileListItem> result = new ArrayList<FileListItem>();
		int sort = SortSettings.getInstance().getBrowseSort();
		if (path == null) {
			for (StorageRoot root : roots) {
				FileListItem item = new FileListItem(new File(root.getPath()), 3, sort);
				// Root types other than 0, 1 and 3 keep the name that FileListItem gave them.
				switch (root.getType()) {
					case 0:
						item.setName(getContext().getString(R.string.file_browser_internal_storage));
						break;
					case 1:
						item.setName(getContext().getString(R.string.file_browser_external_storage));
						break;
					case 3:
						item.setName(getContext().getString(R.string.file_browser_root));
						break;
				}
				result.add(item);
			}
		} else {
			// listFiles returns null when the path is not a folder or cannot be read. Here that
			// gives an empty list rather than an error.
			File[] files = new File(path).listFiles(FILTER);
			if (files != null) {
				for (File f : files)
					result.add(new FileListItem(f, 0, sort));
			}
			// Order comes from FileListItem's compareTo. The storage-root list above stays in
			// roots order.
			Collections.sort(result);
		}
		return result;
	}

	@Override
	public void deliverResult(Object data) {
		if (isReset())
			return;
		// Cached even while stopped, so onStartLoading can redeliver it without listing the folder
		// again.
		items = (ArrayList<FileListItem>) data;
		if (isStarted())
			super.deliverResult(data);
	}

	@Override
	protected void onStartLoading() {
		// The listener is added on each start and removed only in onReset, not in onStopLoading. A
		// stopped loader therefore still receives changes, and it marks its content changed for
		// the next start.
		SortSettings.getInstance().addListener("fragment_browse", this);
		if (items != null)
			deliverResult(items);
		// takeContentChanged also clears the flag, so one pending change triggers only one reload.
		if (takeContentChanged() || items == null)
			forceLoad();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		onStopLoading();
		// Dropping the cached list makes the next start run a fresh load.
		items = null;
		SortSettings.getInstance().removeListener("fragment_browse", this);
	}
}
