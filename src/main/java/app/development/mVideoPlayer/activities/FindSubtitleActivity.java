/*
 * Hosts a FindSubtitleFragment for the video path in the intent and connects it to the system
 * search dialog. A menu item with id 997, or the search key, opens the dialog filled with the
 * fragment's current query. The query that comes back in onNewIntent starts the search in the
 * fragment. The header shows the file name of the path, and AdHelper follows the lifecycle
 * methods.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.R;
import development.mVideoPlayer.fragments.FindSubtitleFragment;
import afzkl.development.mVideoPlayer.util.AdHelper;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.File;

public class FindSubtitleActivity extends Activity {

	TextView titleView;

	FindSubtitleFragment subtitleFragment;

	private void initialize(Bundle savedInstanceState) {
		AdHelper.loadAds(this);

		Bundle extras = getIntent().getExtras();
		// Defaults to an empty path when there are no extras, and the header is only set when
		// extras exist.
		String path = "";
		if (extras != null) {
			path = extras.getString("path");
			titleView.setText(new File(path).getName());
		}

		setupActionBar();

		subtitleFragment = (FindSubtitleFragment)getFragmentManager()
			.findFragmentByTag("find_subtitle");

		if (subtitleFragment == null) {
			subtitleFragment = FindSubtitleFragment.newInstance(path);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_placeholder, subtitleFragment,
				"find_subtitle").commit();
		}
	}

	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_find_subtitle);

		// Looked up before initialize runs, because initialize writes the file name into it.
		titleView = (TextView)findViewById(android.R.id.text1);

		initialize(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdHelper.destroyAds(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Reads the search query from the new intent and hands it to the fragment; the query is
		// dropped if the fragment is not set.
		String query = intent.getStringExtra(SearchManager.QUERY);
		if (subtitleFragment != null)
			subtitleFragment.startSearch(query);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		else if (item.getItemId() == 997) {
			this.onSearchRequested();
		} else
			return super.onOptionsItemSelected(item);

		return true;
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
		// Opens the search UI with the fragment's query already selected, no extra app data and no
		// global search.
		startSearch(subtitleFragment.getQuery(), true, null, false);
		return true;
	}
}
