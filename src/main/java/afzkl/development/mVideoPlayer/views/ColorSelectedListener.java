/*
 * Callback that receives the chosen color as an int.
 */
package afzkl.development.mVideoPlayer.views;

public interface ColorSelectedListener {
	public void onColorSelected(int color);
}
