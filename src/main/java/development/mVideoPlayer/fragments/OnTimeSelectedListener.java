/*
 * Implemented by the bookmarks dialog's host to receive a chosen time in milliseconds.
 */
package development.mVideoPlayer.fragments;

public interface OnTimeSelectedListener {
	public void onTimeSelected(int millis);
}
