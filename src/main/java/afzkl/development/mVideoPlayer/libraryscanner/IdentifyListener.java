/*
 * Receives start, per-file progress and finish of the identification pass.
 */
package afzkl.development.mVideoPlayer.libraryscanner;

public interface IdentifyListener {

	void onIdentifyProgress(int identified, int unassigned);
	
	void onIdentifyStarted();
	
	void onIdentifyFinished();
}
