/*
 * Host-activity callbacks; FindPosterFragment calls onPosterDone with true after a download and
 * false on cancel.
 */
package development.mVideoPlayer.fragments;

public interface OnFindPosterListener {

	public void onPosterDone(boolean posterDownloaded);

	void onPosterSelected(String posterUrl, int imageType);

}
