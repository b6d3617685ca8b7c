/*
 * Hosts an IdentifyFragment for the video path in the intent and connects it to the system search
 * dialog. A search action in the action bar, or the search key, opens the dialog filled with the
 * fragment's current query. The query that comes back in onNewIntent is passed to the fragment
 * through setQuery. The header shows the file name from MediaUtils, and AdHelper follows the
 * activity lifecycle.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.R;
import development.mVideoPlayer.fragments.IdentifyFragment;
import afzkl.development.mVideoPlayer.util.AdHelper;
import afzkl.development.mVideoPlayer.util.MediaUtils;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class IdentifyVideoActivity extends Activity {

	private IdentifyFragment identifyFragment;
	private TextView titleView;

	private String videoPath;

	private void initialize(Bundle savedInstanceState) {
		AdHelper.loadAds(this);

		titleView = (TextView)findViewById(android.R.id.text1);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			videoPath = extras.getString("path");
		}

		// The header stays as the layout set it when no path was passed, while the fragment is
		// still created with a null path.
		if (videoPath != null) {
			titleView.setText(MediaUtils.getFileName(videoPath, true));
		}

		// Reuses the fragment restored under this tag after a configuration change instead of
		// adding another.
		identifyFragment = (IdentifyFragment)getFragmentManager()
			.findFragmentByTag("identify_video");

		if (identifyFragment == null) {
			identifyFragment = IdentifyFragment.newInstance(videoPath);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_placeholder, identifyFragment,
				"identify_video").commit();
		}

		setupActionBar();
	}

	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_identify_video);

		initialize(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the id that onOptionsItemSelected checks to open search; the item is always
		// shown in the action bar together with its text.
		menu.add(0, 0, 0, R.string.action_search).setIcon(
			R.drawable.ic_action_search)
			.setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS
					| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdHelper.destroyAds(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		String query = intent.getStringExtra(SearchManager.QUERY);
		if (identifyFragment != null)
			identifyFragment.setQuery(query);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				finish();
				return true;
			}
			case 0: {
				onSearchRequested();
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		AdHelper.pauseAds(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		AdHelper.resumeAds(this);
		super.onResume();
	}

	@Override
	public boolean onSearchRequested() {
		// Opens the search UI with the fragment's current query selected, searching this app only
		// and passing no extra data.
		startSearch(identifyFragment.getQuery(), true, null, false);
		return true;
	}
}
