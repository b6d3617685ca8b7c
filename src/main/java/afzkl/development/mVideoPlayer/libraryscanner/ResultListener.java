package afzkl.development.mVideoPlayer.libraryscanner;

/**
 * Receives the outcome of identifyByName or identifyByEpisode on the handler's thread.
 */
public interface ResultListener {
	
	void onStarted();
	
	void onError(Exception e);
	
	void onResult(VideoItem item);
}
