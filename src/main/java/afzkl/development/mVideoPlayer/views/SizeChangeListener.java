/*
 * Callback that receives a new width and height together.
 */
package afzkl.development.mVideoPlayer.views;

public interface SizeChangeListener {
	
	public void onSizeChanged(int width, int height);
	
}
