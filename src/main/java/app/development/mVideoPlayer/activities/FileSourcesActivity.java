/*
 * Hosts a FileSourcesFragment in the placeholder, reusing the one restored under its tag. It ties
 * the AdHelper ad calls to its own create, pause, resume and destroy. When a file choice is
 * reported through OnFileSelectedListener, it forwards the source index and the file to the
 * fragment.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.R;
import development.mVideoPlayer.fragments.FileSourcesFragment;
import development.mVideoPlayer.fragments.OnFileSelectedListener;
import afzkl.development.mVideoPlayer.util.AdHelper;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;

public class FileSourcesActivity extends Activity implements
	OnFileSelectedListener {

	private FileSourcesFragment fileSourcesFragment;

	@Override
	public void onFileSelected(int fileSourceIndex, File selectedFile) {
		// Skips the call when no fragment has been set up yet.
		if (fileSourcesFragment != null) {
			fileSourcesFragment.onFileSelected(fileSourceIndex, selectedFile);
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_file_sources);

		AdHelper.loadAds(this);

		fileSourcesFragment = (FileSourcesFragment)getFragmentManager()
			.findFragmentByTag("file_sources_list_fragment");

		// Only a first launch creates the fragment; a restored activity keeps the one the fragment
		// manager brought back.
		if (fileSourcesFragment == null) {
			fileSourcesFragment = FileSourcesFragment.newInstance();

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_placeholder, fileSourcesFragment,
				"file_sources_list_fragment");
			ft.commit();

		}

		getActionBar().setDisplayHomeAsUpEnabled(true);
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
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				finish();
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
		// Ads are resumed after the activity resumes and paused before it pauses, so the two calls
		// mirror each other.
		super.onResume();
		AdHelper.resumeAds(this);
	}

}
