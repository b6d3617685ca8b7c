/*
 * Sets the watched flag on videos off the UI thread, then tells SortSettings the library changed.
 * Either a list of paths or a single id is given at construction. doInBackground updates each
 * path, or passes the id to updateWatchedByImdbId, and onPostExecute runs the refresh on the UI
 * thread.
 */
package afzkl.development.mVideoPlayer.task;

import afzkl.development.mVideoPlayer.SortSettings;
import afzkl.development.mVideoPlayer.database.VideoDatabase;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MarkVideosTask extends AsyncTask<Void, Void, Void> {
	private Context context;
	private ArrayList<String> paths;
	private boolean watched;
	/**
	 * Set only by the id constructor. When it is non-null it takes precedence, and paths, which is
	 * then null, is not read.
	 */
	private String path = null;
	
	public MarkVideosTask(Context context, String path, boolean watched) {
		this(context, Arrays.asList(path), watched);
	}
	
	public MarkVideosTask(Context context, List<String> paths, boolean watched) {
		this.context = context;
		
		// Copied so later changes to the caller's list do not reach the background loop.
		this.paths = new ArrayList<String>(paths);
		this.watched = watched;
	}
	
	public MarkVideosTask(Context context, boolean watched, String id) {
		this.context = context;
		this.path = id;
		this.watched = watched;
	}
	
	protected Void updateVideos(Void... params) {
		VideoDatabase database = VideoDatabase.getInstance(context.getApplicationContext());
		
		if (path != null)
			database.updateWatchedByImdbId(path, watched);
		else {
			for (String path : paths)
				database.updateWatchState(watched ? 1 : 0, -1, path);			
		}
		
		return null;
	}
	
	protected void refreshLibrary(Void param) {
		SortSettings.getInstance().notifyChanged(false, new String[0]);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		return updateVideos(params);
	}
	
	@Override
	protected void onPostExecute(Void param) {
		refreshLibrary(param);
	}
}
