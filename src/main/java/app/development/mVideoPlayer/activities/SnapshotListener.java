/*
 * Reports a snapshot result as a long toast. On success the saved path is formatted into the
 * message; otherwise a fixed error text is shown.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.util.ResultListener;

import android.widget.Toast;

class SnapshotListener implements ResultListener {

	final VideoPlayerActivity activity;

	SnapshotListener(VideoPlayerActivity a) {
		activity = a;
	}

	@Override
	public void onResult(boolean result, String path) {
		// The path is used only on success.
		if (result) {
			Toast.makeText(activity.getApplication(), activity.getResources().getString(R.string.toast_snapshot_saved_as, path), Toast.LENGTH_LONG).show();
		}
		else {
			Toast.makeText(activity.getApplication(), R.string.toast_snapshot_error, Toast.LENGTH_LONG).show();
		}
	}

}
