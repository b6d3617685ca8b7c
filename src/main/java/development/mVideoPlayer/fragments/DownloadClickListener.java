/*
 * Positive-button handler of the download info dialog: it cancels any running download, then
 * starts a new DownloadTask for the result at the clicked list position and stores it on the
 * fragment.
 */
package development.mVideoPlayer.fragments;

import android.content.DialogInterface;

class DownloadClickListener implements DialogInterface.OnClickListener {

	final FindSubtitleFragment fragment;
	private final int position;

	DownloadClickListener(FindSubtitleFragment fragment, int position) {
		this.fragment = fragment;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if ((fragment.downloadTask != null)
				&& fragment.downloadTask.isRunning()) {
			fragment.downloadTask.cancel();
		}

		fragment.downloadTask = new DownloadTask(fragment);
		fragment.downloadTask.execute(fragment.resultAdapter
				.getItem(position));
	}
}
