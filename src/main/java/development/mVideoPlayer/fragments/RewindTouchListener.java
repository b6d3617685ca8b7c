/*
 * Clears MediaBarFragment's rewinding flag when a touch on the rewind button ends or is cancelled,
 * which ends the repeating seek. Returning false leaves click handling to the button.
 */
package development.mVideoPlayer.fragments;

import android.view.MotionEvent;
import android.view.View;

class RewindTouchListener implements View.OnTouchListener {
	final MediaBarFragment fragment;

	RewindTouchListener(MediaBarFragment f) {
		this.fragment = f;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_CANCEL ||
				event.getAction() == MotionEvent.ACTION_UP) {
			fragment.rewinding = false;
		}
		
		return false;
	}
}
