package development.mVideoPlayer.fragments;

import android.view.MotionEvent;
import android.view.View;

/**
 * Attached to the fragment's root view, so touches are consumed before reaching anything beneath
 * it.
 */
class SubtitleSettingsTouchListener implements View.OnTouchListener {

	final SubtitleSettingsFragment owner;

	SubtitleSettingsTouchListener(SubtitleSettingsFragment owner){
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event){
		return true; // disable all the touch events in the fragment
	}
}
