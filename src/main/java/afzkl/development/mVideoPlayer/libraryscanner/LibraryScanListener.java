/*
 * Receives start, percentage progress and finish of a whole library scan.
 */
package afzkl.development.mVideoPlayer.libraryscanner;

public interface LibraryScanListener {

	void onScanStarted();
	
	void onScanProgress(int progress);
	
	void onScanFinished();
}
