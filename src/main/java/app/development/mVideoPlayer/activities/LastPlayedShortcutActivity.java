package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.database.VideoDatabase;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;

/**
 * Resumes the most recently played video in the player and closes again. A watched video starts
 * from the beginning, as it does from the library lists.
 */
public class LastPlayedShortcutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cursor cursor = VideoDatabase.getInstance(this).getRecentlyPlayed();
		if (cursor != null) {
			cursor.moveToFirst();
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(cursor.getString(cursor.getColumnIndex("path")));
			boolean watched = cursor.getInt(cursor.getColumnIndex("marked_watched")) == 1;
			VideoPlayerActivity.start(this, paths, 0, watched,
					cursor.getInt(cursor.getColumnIndex("resume_position")));
			cursor.close();
		}
		finish();
	}

	/**
	 * True when a video was played before and its file still exists.
	 */
	static boolean isLastPlayedAvailable(Context context) {
		Cursor cursor = VideoDatabase.getInstance(context).getRecentlyPlayed();
		if (cursor == null)
			return false;
		cursor.moveToFirst();
		boolean available = new File(cursor.getString(cursor.getColumnIndex("path"))).exists();
		cursor.close();
		return available;
	}
}
