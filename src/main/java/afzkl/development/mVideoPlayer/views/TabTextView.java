/*
 * Text view styled as a tab label. From a string resource it fills the parent's width and centers
 * 24 sp text in App.robotoLight, with its color taken from a state list.
 */
package afzkl.development.mVideoPlayer.views;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class TabTextView extends TextView {

	public TabTextView(Context context, int textRes) {
		super(context);
		applyTabStyle(getContext().getString(textRes));
	}

	private void applyTabStyle(String text) {
		this.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		this.setText(text);
		// A color state list lets the text color follow the view's state, such as selection.
		this.setTextColor(getResources().getColorStateList(R.color.actionbar_tab_text));
		// The one-argument setTextSize uses sp units.
		this.setTextSize(24f);
		this.setGravity(Gravity.CENTER);
		this.setTypeface(App.robotoLight);
	}

}
