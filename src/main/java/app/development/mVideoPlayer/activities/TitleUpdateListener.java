package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.data_objects.MediaEntry;
import afzkl.development.mVideoPlayer.data_objects.VideoDetails;
import development.mVideoPlayer.fragments.DataLoadListener;

/**
 * When the fragment's data loads, this sets the screen title and rebuilds the menu so the entry's
 * items appear.
 */
class TitleUpdateListener implements DataLoadListener {

	final VideoInfoActivity activity;

	TitleUpdateListener(VideoInfoActivity a) {
		activity = a;
	}

	@Override
	public void onDataLoaded(MediaEntry info) {
		// A VideoDetails entry is titled by its showTitle field. Any other entry is titled by its
		// title.
		if (info instanceof VideoDetails) {
			activity.getActionBar().setTitle(((VideoDetails) info).showTitle);
		}
		else {
			activity.getActionBar().setTitle(info.title);
		}
		activity.invalidateOptionsMenu();
	}

}
