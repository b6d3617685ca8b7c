/*
 * Builds the help screen in code, with no layout file: a padded TextView becomes the only child of
 * a ScrollView, which is set as the content view.
 */
package afzkl.development.mVideoPlayer;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the help text (R.string.Help_Text, simple HTML) in a scrolling view.
 */
public class Activity_Help extends Activity {

	TextView HelpText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("mVideoPlayer - Help");

		HelpText = new TextView(this);
		// Converts 10 dp to pixels, so at a density of 2.0 each side gets 20 px of padding.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		HelpText.setPadding(padding, padding, padding, padding);
		HelpText.setText(Html.fromHtml(getString(R.string.Help_Text)));

		ScrollView scroll = new ScrollView(this);
		scroll.addView(HelpText);
		setContentView(scroll);
	}
}
