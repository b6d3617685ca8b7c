package afzkl.development.mVideoPlayer.util;

/**
 * Told by OverlayController when the system bars are shown or hidden.
 */
public interface OnControlsVisibilityChangedListener {

	void onControlsVisibilityChanged(boolean visible);
}
