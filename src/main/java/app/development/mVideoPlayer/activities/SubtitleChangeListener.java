/*
 * Stores search results on the activity, selects the first track if there are any, loads subtitles
 * and refreshes the menu. With no results, only the menu is refreshed.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.libmedia.subtitle.SearchListener;

import java.util.ArrayList;
import java.util.Collections;

class SubtitleChangeListener implements SearchListener {

	final VideoPlayerActivity activity;

	SubtitleChangeListener(VideoPlayerActivity a) {
		activity = a;
	}

	@Override
	public void onNoResults() {
		activity.invalidateOptionsMenu();
	}

	@Override
	public void onResults(ArrayList subtitles) {
		activity.subtitleTracks = subtitles;
		// The list is kept by reference and sorted in place, so the caller's list is reordered
		// too.
		Collections.sort(activity.subtitleTracks);
		if (!activity.subtitleTracks.isEmpty()) activity.subtitleTrackIndex = 0;
		activity.loadSubtitles();
		activity.invalidateOptionsMenu();
	}

}
