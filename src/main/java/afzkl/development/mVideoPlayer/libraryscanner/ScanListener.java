/*
 * Callback pair that a scan reports through: first the start, then the found video paths.
 */
package afzkl.development.mVideoPlayer.libraryscanner;

public interface ScanListener {
	
	public void onScanStarted();

	public void onScanFinished(String[] files);
	
}
