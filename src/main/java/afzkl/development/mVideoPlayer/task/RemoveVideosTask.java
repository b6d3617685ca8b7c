/*
 * Updates every given path in VideoDatabase on a background thread through updateWatchState,
 * passing -1 and 0. Then, from onPostExecute on the UI thread, it notifies SortSettings that the
 * library changed.
 */
package afzkl.development.mVideoPlayer.task;

import afzkl.development.mVideoPlayer.SortSettings;
import afzkl.development.mVideoPlayer.database.VideoDatabase;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RemoveVideosTask extends AsyncTask<Void, Void, Void> {
	private Context context;
	private ArrayList<String> paths;
	
	public RemoveVideosTask(Context context, String path) {
		this(context, Arrays.asList(path));
	}
	
	public RemoveVideosTask(Context context, List<String> paths) {
		this.context = context;
		
		// A copy, so the caller can change its list after creating the task without affecting the
		// loop.
		this.paths = new ArrayList<String>(paths);
	}
	
	protected Void removeVideos(Void... params) {
		VideoDatabase database = VideoDatabase.getInstance(context.getApplicationContext());
		
		for (String path : paths)
			database.updateWatchState(-1, 0, path);			
		
		return null;
	}
	
	protected void refreshLibrary(Void param) {
		// Called on the UI thread only after every path has been updated in doInBackground.
		SortSettings.getInstance().notifyChanged(false, new String[0]);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		return removeVideos(params);
	}
	
	@Override
	protected void onPostExecute(Void param) {
		refreshLibrary(param);
	}
}
