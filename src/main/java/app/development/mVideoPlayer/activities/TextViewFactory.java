/*
 * Creates the text views that a ViewSwitcher swaps between, each styled the same way for the
 * player.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.R;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

class TextViewFactory implements ViewSwitcher.ViewFactory {
	final VideoPlayerActivity activity;
	
	TextViewFactory(VideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public View makeView() {
		TextView tv = new TextView(activity);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		// Size is given in scaled pixels, so it follows the user's font scale.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tv.setTextColor(activity.getResources().getColor(R.color.white));
		return tv;
	}
}
