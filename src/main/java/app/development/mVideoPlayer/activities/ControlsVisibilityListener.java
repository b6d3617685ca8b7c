/*
 * Brings back the player's media bar and action bar when the controls report that they became
 * visible, unless the controls are locked.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.util.OnControlsVisibilityChangedListener;

import android.annotation.TargetApi;
import android.os.Build;

class ControlsVisibilityListener implements OnControlsVisibilityChangedListener {
	final VideoPlayerActivity activity;
	
	ControlsVisibilityListener(VideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@TargetApi (Build.VERSION_CODES.HONEYCOMB_MR2)
	@Override
	public void onControlsVisibilityChanged(boolean visible) {
		// The check runs only on HONEYCOMB_MR2 or newer, and only a change to visible is handled;
		// a change to hidden does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			if (visible) {
				activity.updateInteractionTime();
				
				// The interaction time is refreshed even when the controls are locked, but the
				// bars are shown only when they are unlocked.
				if (!activity.controlsLocked) {
					activity.showMediaBar();
					activity.showActionBar();
				}
			}
		}
	}
}
