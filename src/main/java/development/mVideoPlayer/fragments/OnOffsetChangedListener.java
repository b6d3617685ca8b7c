package development.mVideoPlayer.fragments;

/**
 * Receives every step, including each repeat while a button is held.
 */
public interface OnOffsetChangedListener
{
	/**
	 * Called whenever the subtitle offset changes.
	 *
	 * @param offsetMillis the new offset in milliseconds
	 */
	void onOffsetChanged(int offsetMillis);
}
