package afzkl.development.mVideoPlayer;

import afzkl.development.mVideoPlayer.util.AdHelper;

import android.app.Activity;

/**
 * Globals of the middle version's screens. The program's App is the application class, so this
 * only hands the calls on: ads go to AdHelper.
 */
public class GlobalApplication {

	/**
	 * Loads the ad banner of the screen (hidden in the pro version).
	 */
	public static void enableAds(Activity activity) {
		AdHelper.loadAds(activity);
	}
}
