/*
 * Supplies the TV show list with a cursor from the video database, using the TV show filter and
 * sort from the given settings and the flag for whether hidden shows are included.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.SortSettings;
import afzkl.development.mVideoPlayer.database.VideoDatabase;

import android.content.Context;
import android.database.Cursor;

/**
 * Loads one row per TV show, listening under "fragment_tv_shows".
 */
class TvShowsLoader extends CursorListLoader {

	public TvShowsLoader(Context context, boolean resetAdapter) {
		super(context, resetAdapter, "fragment_tv_shows");
	}

	@Override
	Cursor query(SortSettings settings, boolean showHidden) {
		return VideoDatabase.getInstance(getContext().getApplicationContext()).getTvShows(
				settings.getTvShowFilter(), settings.getTvShowSort(), showHidden);
	}
}
