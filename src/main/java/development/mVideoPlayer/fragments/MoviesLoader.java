/*
 * Loads the movie cursor in the background. queryCursor reads the sort order, the filter and the
 * hidden-files preference, then queries the shared database. replaceCursor caches the result,
 * delivers it while the loader is started, and closes the cursor it replaces. While started, the
 * loader is registered with SortSettings under fragment_movies, so a sort or filter change calls
 * onToggle, which records whether the adapter should be rebuilt and triggers a reload. onReset
 * cancels loading, closes the cached cursor and unregisters the listener.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.SortSettings;
import afzkl.development.mVideoPlayer.ToggleListener;
import afzkl.development.mVideoPlayer.database.VideoDatabase;
import afzkl.development.mVideoPlayer.util.DelayTimer;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

class MoviesLoader extends AsyncTaskLoader implements ToggleListener {
	
	/**
	 * The fragment reads this once per delivery through takeResetAdapter.
	 */
	private boolean resetAdapter = false;
	
	private boolean firstLoad = true;
	
	private Cursor cursor = null;
	
	public MoviesLoader(Context context, boolean resetAdapter) {
		super(context);
		
		this.resetAdapter = resetAdapter;
	}
	
	private void closeCursor(Cursor data) {
		if (data != null)
			data.close();
	}
	
	/**
	 * Results arriving after a reset are dropped. Redelivering the same cursor from onStartLoading
	 * does not close it, because oldData equals data.
	 */
	public void replaceCursor(Cursor data) {
		if (this.isReset()) {
			return;
		}
		Cursor oldData = this.cursor;
		this.cursor = data;
		if (this.isStarted()) {
			super.deliverResult(data);
		}

		if (oldData != null && oldData != data) {
			closeCursor(oldData);
		}
	}
	
	@Override
	public void onToggle(boolean reloadAll) {
		
		App.logDebug("MoviesFragment: onContentChanged");
		
		resetAdapter = reloadAll;
		
		onContentChanged();		
	}
	
	public boolean takeResetAdapter() {
		boolean reset = resetAdapter;
		
		resetAdapter = false;
		
		return reset;
	}
	
	public Cursor queryCursor() {
		App.logDebug("MoviesFragment: loadInBackground()");
		
		final DelayTimer diffTimer = DelayTimer.createDefault();
		
		final SortSettings sortSettings = SortSettings.getInstance();
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		boolean showHidden = preferences.getBoolean("media_browser_list_hidden_files", false);
		
		Cursor data = VideoDatabase.getInstance(getContext().getApplicationContext()).
				getMovies(sortSettings.getMovieSort(),
						sortSettings.getMovieFilter(), showHidden);
		
		// Only the first query waits on the timer that was started before it.
		if (firstLoad) {
			diffTimer.waitForInterval();
			
			firstLoad = false;
		}
		
		return data;
	}
	
	/**
	 * A cancelled load's cursor is never delivered, so it is closed here.
	 */
	public void onLoadCanceled(Cursor data) {
		super.onCanceled(data);
		
		closeCursor(data);
	}

	@Override
	public void deliverResult(Object data) {
		replaceCursor((Cursor)data);
	}

	@Override
	public Object loadInBackground() {
		return queryCursor();
	}
	
	@Override
	public void onCanceled(Object data) {
		onLoadCanceled((Cursor)data);
	}

	@Override
	protected void onReset() {
		onStopLoading();
		
		if (cursor != null) {
			closeCursor(cursor);
			cursor = null;
		}
		
		App.logDebug("MoviesFragment: Loader - remove listener");
		
		SortSettings.getInstance().removeListener("fragment_movies");
	}
	
	@Override
	protected void onStartLoading() {
		App.logDebug("MoviesFragment: onStartLoading()");
		
		if (cursor != null) {
			App.logDebug("MoviesFragment: onStartLoading() data not null, returning data immediatelly.");
			
			replaceCursor(cursor);
		}
		
		SortSettings.getInstance().addListener("fragment_movies", this);
		
		// Reloads when the content changed while the loader was stopped, or when nothing is cached
		// yet.
		if (takeContentChanged() || cursor == null) {
			App.logDebug("MoviesFragment: onStartLoading(), data is null or has changed, laoding new data.");
			
			forceLoad();
		}

	}
	
	@Override
	protected void onStopLoading() {
		cancelLoad();
	}
	
}
