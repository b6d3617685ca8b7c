// Stand-in (stubs/) for Google's interstitial ad: never loaded, shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google's interstitial (full screen) ad. No ad is ever loaded: a() (is loaded)
 * stays false and b() (show) shows nothing.
 */
public class f {

	public f(Context context) {
	}

	public boolean a() {
		return false;
	}

	public void b() {
	}
}
