/*
 * Callback fired after a playlist delete, rename or item removal.
 */
package development.mVideoPlayer.fragments;

public interface OnChangedListener {
	
	public void onChanged();

}
