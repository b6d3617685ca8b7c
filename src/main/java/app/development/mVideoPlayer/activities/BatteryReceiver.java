/*
 * Turns a battery broadcast into a whole percentage for the player activity's second info view.
 */
package app.development.mVideoPlayer.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Shows the battery level in percent in the second info view.
 */
class BatteryReceiver extends BroadcastReceiver {
	final VideoPlayerActivity activity;

	BatteryReceiver(VideoPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// A missing or non-positive scale falls back to 100, which also avoids a division by zero.
		// For example, level 45 with scale 50 gives 45*100/50 = 90%, and the integer division
		// drops any fraction.
		if (scale <= 0)
			scale = 100;
		activity.infoView2.setText((level * 100 / scale) + "%");
	}
}
