package afzkl.development.mVideoPlayer.views;

public interface SizeChangeListener {
	
	/**
	 * Passes a new width and height.
	 */
	public void onSizeChanged2(int width, int height);
	
}
