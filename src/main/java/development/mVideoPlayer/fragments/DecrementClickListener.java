/*
 * Lowers the subtitle offset by 0.2 seconds per click, then reports the new value in whole
 * milliseconds to the fragment's listener, if one is set.
 */
package development.mVideoPlayer.fragments;

import android.view.View;

class DecrementClickListener implements View.OnClickListener
{
	final SubtitleOffsetFragment offsetFragment;

	DecrementClickListener(SubtitleOffsetFragment offsetFragment)
	{
		this.offsetFragment = offsetFragment;
	}

	@Override
	public void onClick(View v)
	{
		offsetFragment.setOffsetSeconds(offsetFragment.offsetSeconds - .2f);

		if(offsetFragment.listener != null)
		{
			offsetFragment.listener.onOffsetChanged(offsetFragment.getOffsetMillis());
		}
	}
}
