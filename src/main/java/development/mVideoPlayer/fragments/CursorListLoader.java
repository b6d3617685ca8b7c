/*
 * Subclasses supply only query. loadInBackground calls it with the shared SortSettings and the
 * hidden-files preference. The loader keeps the last cursor it delivered and closes each cursor it
 * replaces or drops, so no other code should close them.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.SortSettings;
import afzkl.development.mVideoPlayer.ToggleListener;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

/**
 * Cursor loader of the library lists. While started it listens to SortSettings under its key
 * and reloads on a change; the flag of that change asks the fragment for a new adapter.
 */
abstract class CursorListLoader extends AsyncTaskLoader implements ToggleListener {

	private final String key;
	private boolean resetAdapter;
	private Cursor cursor;

	CursorListLoader(Context context, boolean resetAdapter, String key) {
		super(context);
		this.resetAdapter = resetAdapter;
		this.key = key;
	}

	abstract Cursor query(SortSettings settings, boolean showHidden);

	public boolean isResetAdapter() {
		return resetAdapter;
	}

	@Override
	public void onToggle(boolean reloadAll) {
		resetAdapter = reloadAll;
		onContentChanged();
	}

	@Override
	public Object loadInBackground() {
		return query(SortSettings.getInstance(), PreferenceManager.getDefaultSharedPreferences(
				getContext()).getBoolean("media_browser_list_hidden_files", false));
	}

	@Override
	public void deliverResult(Object data) {
		// After a reset nobody reads the result, so a late cursor is closed here instead of
		// leaking.
		if (isReset()) {
			if (data != null)
				((Cursor) data).close();
			return;
		}
		Cursor old = cursor;
		cursor = (Cursor) data;
		if (isStarted())
			super.deliverResult(data);
		// The old cursor is closed only after the new one has been delivered, so the list never
		// binds to a closed cursor. Redelivering the same cursor does not close it.
		if (old != null && old != data)
			old.close();
	}

	@Override
	public void onCanceled(Object data) {
		if (data != null)
			((Cursor) data).close();
	}

	@Override
	protected void onStartLoading() {
		if (cursor != null)
			deliverResult(cursor);
		SortSettings.getInstance().addListener(key, this);
		// A change flagged while stopped, or having no cursor yet, starts a fresh query. Otherwise
		// the cached cursor delivered above is enough.
		if (takeContentChanged() || cursor == null)
			forceLoad();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		onStopLoading();
		// The loader owns this cursor, so it is closed here and not by the adapter.
		if (cursor != null)
			cursor.close();
		cursor = null;
		SortSettings.getInstance().removeListener(key, this);
	}
}
