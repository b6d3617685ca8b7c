package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.util.ShakeListener;

import android.content.Intent;
import android.widget.Toast;

class LastPlayedToastListener implements ShakeListener {
	final MediaBrowserActivity activity;
	
	LastPlayedToastListener(MediaBrowserActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onShake() {
		// A shake resumes the last played video, with a toast, only when one is available;
		// otherwise it does nothing.
		if (LastPlayedShortcutActivity.isLastPlayedAvailable(activity)) {
			Toast.makeText(activity, R.string.last_played_resuming, Toast.LENGTH_LONG).show();
			activity.startActivity(new Intent(activity, LastPlayedShortcutActivity.class));
		}
	}
}
