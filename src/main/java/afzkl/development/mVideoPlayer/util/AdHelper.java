package afzkl.development.mVideoPlayer.util;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Ad banners (R.id.adView inside R.id.adview_container) and the full screen ad of a screen. The
 * pro version shows no ads: its containers are hidden and no full screen ad is made.
 */
public class AdHelper {

	public static void loadAds(Activity activity) {
		loadAd((AdView) activity.findViewById(R.id.adView), (LinearLayout) getAdContainer(activity));
	}

	public static void loadAds(Fragment fragment) {
		View root = fragment.getView();
		if (root != null)
			loadAd((AdView) root.findViewById(R.id.adView), (LinearLayout) root.findViewById(R.id.adview_container));
	}

	public static void pauseAds(Activity activity) {
		pauseAd((AdView) activity.findViewById(R.id.adView));
	}

	public static void pauseAds(Fragment fragment) {
		if (fragment.getView() != null)
			pauseAd((AdView) fragment.getView().findViewById(R.id.adView));
	}

	public static void resumeAds(Activity activity) {
		resumeAd((AdView) activity.findViewById(R.id.adView));
	}

	public static void resumeAds(Fragment fragment) {
		if (fragment.getView() != null)
			resumeAd((AdView) fragment.getView().findViewById(R.id.adView));
	}

	public static void destroyAds(Activity activity) {
		destroyAd((AdView) activity.findViewById(R.id.adView));
	}

	public static void destroyAds(Fragment fragment) {
		if (fragment.getView() != null)
			destroyAd((AdView) fragment.getView().findViewById(R.id.adView));
	}

	/** The full screen ad of an activity, or null in the pro version. */
	public static InterstitialAd createAdView(Activity activity) {
		return App.isProVersion() ? null : new InterstitialAd(activity);
	}

	public static View getAdContainer(Activity activity) {
		return activity.findViewById(R.id.adview_container);
	}

	/** Loads the banner into its container, or hides the container in the pro version. */
	public static void loadAd(AdView adView, LinearLayout container) {
		if (App.isProVersion() && container != null)
			container.setVisibility(View.GONE);
	}

	public static void pauseAd(AdView adView) {
		if (adView != null)
			adView.pause();
	}

	public static void resumeAd(AdView adView) {
		if (adView != null)
			adView.resume();
	}

	public static void destroyAd(AdView adView) {
		if (adView != null)
			adView.destroy();
	}
}
