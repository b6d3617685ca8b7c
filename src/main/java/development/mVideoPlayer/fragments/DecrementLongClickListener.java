/*
 * A long press on minus sets minusHeld and starts the repeater, which keeps decrementing until the
 * flag is cleared.
 */
package development.mVideoPlayer.fragments;

import android.view.View;

class DecrementLongClickListener implements View.OnLongClickListener
{
	final SubtitleOffsetFragment offsetFragment;

	DecrementLongClickListener(SubtitleOffsetFragment offsetFragment)
	{
		this.offsetFragment = offsetFragment;
	}

	@Override
	public boolean onLongClick(View v)
	{
		offsetFragment.minusHeld = true;
		offsetFragment.handler.post(offsetFragment.repeater);
		return true;
	}
}
