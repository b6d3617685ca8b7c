// Stand-in (stubs/) for Google's interstitial ad: never loaded, shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google's interstitial (full screen) ad. No ad is ever loaded: isLoaded() stays
 * false and show() shows nothing.
 */
public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
