/*
 * Clears minusHeld when the press ends or is cancelled, which stops the repeater. Returns false so
 * the button's own click and long-click handling still run.
 */
package development.mVideoPlayer.fragments;

import android.view.MotionEvent;
import android.view.View;

class DecrementTouchListener implements View.OnTouchListener
{
	final SubtitleOffsetFragment offsetFragment;

	DecrementTouchListener(SubtitleOffsetFragment offsetFragment)
	{
		this.offsetFragment = offsetFragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)
		{
			offsetFragment.minusHeld = false;
		}

		return false;
	}
}
