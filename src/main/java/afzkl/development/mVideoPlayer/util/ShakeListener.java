package afzkl.development.mVideoPlayer.util;

/**
 * Interface definition for a callback to be invoked by the {@link ShakeDetector} when the phone is shaked.
 * 
 *
 */
public interface ShakeListener
{

	/**
	 * Called from onSensorChanged when enough spikes fall within the timing limits.
	 */
	void onShake();

}
