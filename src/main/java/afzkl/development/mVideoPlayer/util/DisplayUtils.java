/*
 * Converts dp to pixels through the display metrics, and prints a number with one decimal.
 */
package afzkl.development.mVideoPlayer.util;

import android.content.res.Resources;
import android.util.TypedValue;

import java.util.Locale;

public class DisplayUtils {

	public static float dpToPx(Resources resources, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
	}

	/**
	 * One decimal, e.g. 7.45 gives "7.5".
	 */
	public static String formatDecimal(double value) {
		// Locale.US keeps a point as the decimal separator whatever the device language.
		return String.format(Locale.US, "%.1f", value);
	}
}
