/*
 * Auto-repeat loop for held buttons. While plusHeld or minusHeld is set, it clicks that button and
 * reposts itself every 100 ms. Plus wins if both are held. Once both flags clear, it stops.
 */
package development.mVideoPlayer.fragments;

class OffsetRepeater implements Runnable
{
	final SubtitleOffsetFragment offsetFragment;

	OffsetRepeater(SubtitleOffsetFragment offsetFragment)
	{
		this.offsetFragment = offsetFragment;
	}

	@Override
	public void run()
	{
		if(offsetFragment.plusHeld)
		{
			offsetFragment.plusButton.performClick();
			offsetFragment.handler.postDelayed(this, 100);
		}
		else if(offsetFragment.minusHeld)
		{
			offsetFragment.minusButton.performClick();
			offsetFragment.handler.postDelayed(this, 100);
		}
	}
}
