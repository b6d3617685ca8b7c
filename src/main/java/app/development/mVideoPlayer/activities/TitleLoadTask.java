/*
 * Works out the player's action bar title in the background and sets it, with a position subtitle,
 * on the UI thread.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.util.DateUtils;

import android.database.Cursor;
import android.os.AsyncTask;

import java.io.File;

class TitleLoadTask extends AsyncTask<String, Void, String> {
	final VideoPlayerActivity activity;
	
	TitleLoadTask(VideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected String doInBackground(String... args) {
		final String videoPath = args[0];
		String text = null;
		
		final Cursor cursor = activity.mediaLibrary.getVideoByPath(videoPath);
		
		// A row is found only when the cursor is non-null and not empty; a missing row or a null
		// cursor falls back to the file name.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			
			final int type = cursor.getInt(cursor.getColumnIndex("video_type"));
			text = cursor.getString(cursor.getColumnIndex("title"));
			// Only rows with a video_type of 1 get the season and episode numbers appended to the
			// title.
			if (type == 1) {
				// Append season & episode, both numbers padded to 2 digits
				text += " s" + DateUtils.padNumber(cursor.getInt(cursor.getColumnIndex("tv_season")), 2);
				text += "e" + DateUtils.padNumber(cursor.getInt(cursor.getColumnIndex("tv_episode")), 2);
			}
		} else {
			// The fallback is the last path segment, for example "clip.mp4" for
			// "/sdcard/Movies/clip.mp4".
			text = new File(videoPath).getName();
		}
		
		// The cursor is closed on both paths, but only when it exists.
		if (cursor != null) {
			cursor.close();
		}
		
		return text;
	}
	
	@Override
	protected void onPostExecute(String videoTitle) {
		activity.getActionBar().setTitle(videoTitle);
		String countOf = activity.getString(R.string.video_player_activity_information_video_count_of);
		// currentIndex counts from 0, so index 0 in a list of 5 paths shows "1", the count text
		// and "5".
		int i = activity.currentIndex + 1;
		activity.getActionBar().setSubtitle(i + " " + countOf + " " + activity.videoPaths.size());
	}
}
