/*
 * Returns true for every touch event, marking it as consumed so it is not handed on to other
 * views.
 */
package development.mVideoPlayer.fragments;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener
{
	final SubtitleOffsetFragment offsetFragment;

	ConsumeTouchListener(SubtitleOffsetFragment offsetFragment)
	{
		this.offsetFragment = offsetFragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return true;
	}
}
