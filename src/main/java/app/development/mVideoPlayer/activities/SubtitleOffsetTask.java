/*
 * Loads the subtitle offset of the current video from the media library in the background and
 * applies it to the subtitle view.
 */
package app.development.mVideoPlayer.activities;

import android.os.AsyncTask;

class SubtitleOffsetTask extends AsyncTask<String, Void, Integer> {
	final VideoPlayerActivity activity;
	
	SubtitleOffsetTask(VideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected Integer doInBackground(String... args) {
		// The arguments are unused; the path comes from currentIndex when the background step
		// runs, not when execute was called.
		return activity.mediaLibrary.getSubtitleOffset(activity.videoPaths.get(activity.currentIndex));
	}
	
	@Override
	protected void onPostExecute(Integer offset) {
		activity.subtitleView.setSubtitleOffset(offset);
	}
}
