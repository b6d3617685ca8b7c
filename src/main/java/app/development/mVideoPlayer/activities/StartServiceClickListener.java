/*
 * Dialog button handler that starts the service described by an intent supplied when the handler
 * is built.
 */
package app.development.mVideoPlayer.activities;

import android.content.DialogInterface;
import android.content.Intent;

class StartServiceClickListener implements DialogInterface.OnClickListener {
	
	final MediaBrowserActivity activity;
	private final Intent serviceIntent;
	
	StartServiceClickListener(MediaBrowserActivity activity, Intent intent) {
		this.activity = activity;
		serviceIntent = intent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The button index is ignored, so any button this is attached to starts the service.
		activity.startService(serviceIntent);
	}
}
