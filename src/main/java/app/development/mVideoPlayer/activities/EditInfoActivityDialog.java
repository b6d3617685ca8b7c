/*
 * Runs the same edit and poster flow as EditInfoActivity in a window with no title bar, using an
 * image button instead of the action bar Up. Tapping the button opens a ListMenuPopup anchored to
 * it, whose single item depends on whether the poster fragment is visible. An
 * EditInfoDialogItemListener receives the choice. The fragment swapping, back stack handling and
 * header text come from the intent extras in the same way as in EditInfoActivity.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.R;
import development.mVideoPlayer.fragments.EditInfoFragment;
import development.mVideoPlayer.fragments.FindPosterFragment;
import development.mVideoPlayer.fragments.OnFindPosterListener;
import afzkl.development.mVideoPlayer.views.ListMenuPopup;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Activity to edit movie, tv show and episode infos.
 * 
 */
public class EditInfoActivityDialog extends Activity implements
	OnFindPosterListener, View.OnClickListener {

	EditInfoFragment editInfoFragment;
	FindPosterFragment imageFragment;

	private ImageButton posterButton;

	private TextView titleView;

	/**
	 * True only while a poster fragment exists and is visible; after it is popped the field stays
	 * set but isVisible returns false.
	 */
	private boolean isImageShown() {
		return imageFragment != null && imageFragment.isVisible();
	}

	@Override
	public void onClick(View v) {
		// Builds a new popup on each click, with item id 1 while the poster fragment shows and id
		// 0 otherwise, so the item listener can tell the two states apart by id.
		final ListMenuPopup menu = new ListMenuPopup(this, posterButton);
		if (isImageShown()) {
			menu.addItem(1, "Open Image");
		} else {
			menu.addItem(0, "Change Poster");
		}
		menu.setOnItemClickListener(new EditInfoDialogItemListener(
			EditInfoActivityDialog.this, menu));
		menu.show();
	}

	@Override
	public void onPosterDone(boolean posterChanged) {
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
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because requesting a window feature after the content
		// has been set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_info);

		setupViews();
	}

	private void setupViews() {
		// Reuses the fragment restored under the tag after a configuration change, so only one
		// edit fragment is ever added.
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

		titleView = (TextView)findViewById(android.R.id.text1);
		switch (videoType) {
			case 0: {
				titleView.setText(title + " (" + getString(R.string.edit_info_activity_header_movie)
					+ ")");
				break;
			}
			case 1: {
				titleView.setText(title + " ("
					+ getString(R.string.edit_info_activity_header_tv_show) + ")");
				break;
			}
			case 2: {
				titleView.setText(title + " ("
					+ getString(R.string.edit_info_activity_header_tv_episode) + ")");
				break;
			}
		}

		// The layout's android.R.id.button1 view must be an ImageButton, or this cast throws.
		posterButton = (ImageButton)findViewById(android.R.id.button1);
		posterButton.setOnClickListener(this);
	}
}
