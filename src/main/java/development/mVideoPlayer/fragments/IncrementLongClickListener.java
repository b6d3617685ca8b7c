/*
 * A long press on plus sets plusHeld and starts the repeater, which keeps incrementing until the
 * flag is cleared.
 */
package development.mVideoPlayer.fragments;

import android.view.View;

class IncrementLongClickListener implements View.OnLongClickListener
{
	final SubtitleOffsetFragment offsetFragment;

	IncrementLongClickListener(SubtitleOffsetFragment offsetFragment)
	{
		this.offsetFragment = offsetFragment;
	}

	@Override
	public boolean onLongClick(View v)
	{
		offsetFragment.plusHeld = true;
		offsetFragment.handler.post(offsetFragment.repeater);
		return true;
	}
}
