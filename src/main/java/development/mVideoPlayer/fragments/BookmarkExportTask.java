/*
 * Writes the bookmarks held by a BookmarksDialogFragment's adapter to a text file on a background
 * thread and, when asked, reports the outcome in a toast. The constructor settles the target path
 * first; doInBackground then calls writeBookmarks, and onPostExecute hands the result to
 * showExportResult on the UI thread. Each bookmark becomes one "millis;label" line.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.util.MediaUtils;
import afzkl.development.mVideoPlayer.util.StorageUtils;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

class BookmarkExportTask extends AsyncTask<Void, Integer, Boolean>
{
	final BookmarksDialogFragment fragment;
	
	private String filePath;
	private boolean showResult;
	
	public BookmarkExportTask(BookmarksDialogFragment fragment, String filePath, boolean showResult) {
		super();
		this.fragment = fragment;
		this.showResult = showResult;
		// Without a toast, the path is derived from the given one, with an app-context location
		// used when the first is not writable.
		if (!showResult) {
			this.filePath = MediaUtils.getBookmarkPath(filePath);
			if (!StorageUtils.isWritablePath(this.filePath)) {
				this.filePath = MediaUtils.getBookmarkPath(fragment.getActivity().getApplicationContext(), filePath);
				App.logDebug("Not allowed to write here!, Saving to: " + this.filePath);
			}
		}
		else
			this.filePath = filePath;
	}
	
	protected Boolean writeBookmarks(Void... params)
	{
		File f = new File(filePath);
		
		// An empty list writes nothing; without a toast, any existing file is deleted instead.
		if (!fragment.adapter.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			ArrayList<Bookmark> bookmarks = fragment.adapter.getBookmarks();
	    	
	    	for (Bookmark b : bookmarks) {
	    		sb.append(b.getTimeMillis()+";"+b.getLabel()+"\n");
	    	}
	    	
	    	// Trimming drops the newline after the last bookmark.
	    	String string = sb.toString().trim();
	    	
	    	try {
				// A null encoding makes commons-io use the platform default charset.
				org.apache.commons.io.FileUtils.writeStringToFile(f, string, (String) null);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (f.exists() && !showResult) {
			try {
				f.delete();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Reached after a failed write, a delete or an empty list, so only a completed write
		// yields true.
		return false;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return writeBookmarks(params);
	}
	
	protected void showExportResult(Boolean result)
	{
		// getActivity is null once the fragment is detached, so the toast is skipped then.
		if (fragment.getActivity() != null && showResult) {
			if (result) {
				Toast.makeText(fragment.getActivity(), fragment.getString(R.string.bookmarks_fragment_saved_to)+" "+filePath, Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(fragment.getActivity(), fragment.getString(R.string.bookmarks_fragment_error_export), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		showExportResult(result);
	}

}
