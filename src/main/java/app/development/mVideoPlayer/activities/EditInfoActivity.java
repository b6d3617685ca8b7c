/*
 * Hosts the info editing screen by showing an EditInfoFragment in the placeholder. When a poster
 * search is requested, it swaps in a FindPosterFragment on the back stack. The fragments report
 * back through OnFindPosterListener: onPosterSelected pushes the poster fragment, and onPosterDone
 * passes the changed flag to the edit fragment and pops back. The header text and the edit
 * fragment are built from the intent extras video_type, imdb_id, imdb_ep_id, path and title.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.R;
import development.mVideoPlayer.fragments.EditInfoFragment;
import development.mVideoPlayer.fragments.FindPosterFragment;
import development.mVideoPlayer.fragments.OnFindPosterListener;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Activity to edit movie, tv show and episode infos.
 * 
 */
public class EditInfoActivity extends Activity implements OnFindPosterListener {

	private EditInfoFragment editInfoFragment;
	private FindPosterFragment imageFragment;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up pops the poster fragment when one is on the back stack, returning the user to the
		// edit form; only with an empty stack does it close the activity.
		if (item.getItemId() == android.R.id.home) {
			if (getFragmentManager().getBackStackEntryCount() > 0)
				getFragmentManager().popBackStack();
			else
				finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPosterDone(boolean posterChanged) {
		// Records the flag before popping so the edit fragment already has it when it is shown
		// again.
		editInfoFragment.setPosterChanged(posterChanged);

		if (getFragmentManager().getBackStackEntryCount() > 0)
			getFragmentManager().popBackStack();
	}

	@Override
	public void onPosterSelected(String imdbId, int season) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		imageFragment = FindPosterFragment.newInstance(imdbId, season);
		ft.replace(R.id.fragment_placeholder, imageFragment);
		// Putting this on the back stack lets Up, Back or onPosterDone return to the edit form.
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_info);

		setupViews();
	}

	private void setupViews() {
		// Looks up by tag first so that after a configuration change the restored fragment is
		// reused instead of a second one being added.
		editInfoFragment = (EditInfoFragment)getFragmentManager()
			.findFragmentByTag("fragment_edit_info");

		Bundle extras = getIntent().getExtras();

		String path = null;
		String imdbId = null;
		String imdbEpisodeId = null;
		int videoType = 0;
		String title = null;

		if (extras != null) {
			videoType = extras.getInt("video_type");
			imdbId = extras.getString("imdb_id");
			imdbEpisodeId = extras.getString("imdb_ep_id");
			path = extras.getString("path");
			title = extras.getString("title");
		}

		if (editInfoFragment == null) {
			editInfoFragment = EditInfoFragment.newInstance(videoType,
				imdbId, imdbEpisodeId, path);
			getFragmentManager().beginTransaction()
				.replace(R.id.fragment_placeholder, editInfoFragment, "fragment_edit_info")
				.commit();
		}

		TextView text = (TextView)findViewById(android.R.id.text1);
		// Type 0 is labelled movie, 1 tv show and 2 episode, and missing extras leave the type at
		// 0. Any other value leaves the header text as the layout set it.
		switch (videoType) {
			case 0: {
				text.setText(title + " (" + getString(R.string.edit_info_activity_header_movie)
					+ ")");
				break;
			}
			case 1: {
				text.setText(title + " (" + getString(R.string.edit_info_activity_header_tv_show)
					+ ")");
				break;
			}
			case 2: {
				text.setText(title + " ("
					+ getString(R.string.edit_info_activity_header_tv_episode) + ")");
				break;
			}
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
