/*
 * Shows one video's details in a VideoInfoFragment and offers actions on that video. onCreate sets
 * the layout, then initialize reads the title, playlist, index and type from the intent extras. It
 * reuses the tagged fragment after recreation or adds a new one with that playlist, and registers
 * a listener that retitles the action bar when data loads. The options menu is built from the
 * fragment's current entry, and each action works on the fragment's current path.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.SortSettings;
import afzkl.development.mVideoPlayer.data_objects.DetailedVideo;
import afzkl.development.mVideoPlayer.data_objects.FileEntry;
import afzkl.development.mVideoPlayer.data_objects.MediaEntry;
import afzkl.development.mVideoPlayer.data_objects.VideoDetails;
import afzkl.development.mVideoPlayer.database.VideoDatabase;
import afzkl.development.mVideoPlayer.dialogs.PropertiesDialog;
import afzkl.development.mVideoPlayer.dialogs.RemoveDialog;
import development.mVideoPlayer.fragments.AddToPlaylistDialogFragment;
import development.mVideoPlayer.fragments.RenameFileDialog;
import development.mVideoPlayer.fragments.VideoInfoFragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class VideoInfoActivity extends Activity implements View.OnClickListener {

	private View playButton;
	/**
	 * Kept so that onKeyUp can open the overflow submenu on devices with a hardware menu key.
	 */
	private Menu optionsMenu;

	private VideoDatabase controller;
	private VideoInfoFragment fInfo;

	/**
	 * Must run after setContentView, because setupPlayButton looks up its button in the layout.
	 * savedInstanceState is not read; a restored fragment is found by its tag instead.
	 */
	private void initialize(Bundle savedInstanceState) {
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		controller = VideoDatabase.getInstance(getApplicationContext());

		setupPlayButton();

		Intent params = getIntent();
		String title = null;
		ArrayList<String> playlist = null;
		int itemIndex = 0;
		int type = 0;
		// Without extras, the title and playlist stay null and the index and type stay 0.
		Bundle extras = params.getExtras();
		if (extras != null) {
			title = extras.getString("title");
			playlist = extras.getStringArrayList("video_paths");
			itemIndex = extras.getInt("position");
			type = extras.getInt("type");
		}
		setActionBarTitle(title);

		fInfo = (VideoInfoFragment) getFragmentManager().findFragmentByTag("fragment_video_info");
		App.logDebug("Found fragment by tag: " + Boolean.valueOf(fInfo != null));
		// Only a newly created fragment is given the playlist. A fragment found by tag is not
		// given the extras again.
		if (fInfo == null) {
			fInfo = new VideoInfoFragment();
			getFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, fInfo, "fragment_video_info").commit();
			fInfo.setPlaylist(playlist, itemIndex, type, true);
		}
		// Set on both paths, so a reused fragment also retitles the action bar.
		fInfo.setInfoCallback(new TitleUpdateListener(this));
	}

	private void setActionBarTitle(String title) {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// A null title leaves the current title in place until TitleUpdateListener replaces it.
		if (title != null) getActionBar().setTitle(title);
	}

	private void setupPlayButton() {
		playButton = findViewById(R.id.video_info_button_play);
		playButton.setOnClickListener(this);
		// In landscape, the button's parent container is hidden, and onCreateOptionsMenu adds a
		// Play action with id 0 instead.
		if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			((LinearLayout) playButton.getParent()).setVisibility(View.GONE);
		}
	}

	/**
	 * Compares current display pixels: for example, 1920 by 1080 gives landscape. A square display
	 * counts as portrait because the width must be strictly greater.
	 */
	public int getOrientation() {
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		if (width > height) return Configuration.ORIENTATION_LANDSCAPE;
		return Configuration.ORIENTATION_PORTRAIT;
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive before initialize has set fInfo are ignored.
		if (fInfo != null) {
			fInfo.playCurrent();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		App.logDebug("onCreate() activity, fragmet null = " + Boolean.valueOf(fInfo == null));
		setContentView(R.layout.activity_video_info);

		initialize(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;

		if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
			menu.add(0, 0, 0, R.string.action_play).setIcon(R.drawable.ic_action_play).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		if (fInfo != null) {
			MediaEntry vInfo = fInfo.getVideoInfo();
			// No entry actions are added until the fragment has loaded an entry.
			// TitleUpdateListener calls invalidateOptionsMenu so the menu is rebuilt once it has.
			if (vInfo != null) {
				ViewConfiguration vc = ViewConfiguration.get(this);
				// With a hardware menu key, the same items go into submenu 100, which is pinned to
				// the action bar with an overflow icon. Otherwise they are added to the menu
				// directly.
				if (vc.hasPermanentMenuKey()) {
					App.logDebug("Has hardware menu key!");
					SubMenu overflow = menu.addSubMenu(0, 100, 0, "").setIcon(R.drawable.ic_action_overflow);
					MenuItem item = menu.findItem(100);
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					overflow.add(0, 10, 0, R.string.action_open_with);
					overflow.add(0, 4, 0, R.string.action_identify_video);
					if (vInfo instanceof DetailedVideo || vInfo instanceof VideoDetails) {
						overflow.add(0, 11, 0, R.string.action_edit_information);
					}
					// Both branches must list the same items. Watched and unwatched are chosen
					// from the watched flag.
					if (!vInfo.watched) {
						overflow.add(0, 1, 0, R.string.action_mark_watched);
					} else {
						overflow.add(0, 2, 0, R.string.action_mark_unwatched);
					}
					overflow.add(0, 5, 0, R.string.action_find_subtitle);
					overflow.add(0, 3, 0, R.string.action_add_to_playlist);
					// Clearing the resume position is offered only when resumePosition is positive
					// and watched is false.
					if (vInfo.resumePosition > 0L && !vInfo.watched) {
						overflow.add(0, 8, 0, R.string.action_clear_resume_position);
					}
					if (vInfo instanceof FileEntry) {
						overflow.add(0, 6, 0, R.string.action_rename);
					}
					overflow.add(0, 7, 0, R.string.action_remove);
					overflow.add(0, 9, 0, R.string.action_properties);

				} else {
					menu.add(0, 10, 0, R.string.action_open_with);
					menu.add(0, 4, 0, R.string.action_identify_video);
					if (vInfo instanceof DetailedVideo || vInfo instanceof VideoDetails) {
						menu.add(0, 11, 0, R.string.action_edit_information);
					}
					if (!vInfo.watched) {
						menu.add(0, 1, 0, R.string.action_mark_watched);
					} else {
						menu.add(0, 2, 0, R.string.action_mark_unwatched);
					}
					menu.add(0, 5, 0, R.string.action_find_subtitle);
					menu.add(0, 3, 0, R.string.action_add_to_playlist);
					if (vInfo.resumePosition > 0L && !vInfo.watched) {
						menu.add(0, 8, 0, R.string.action_clear_resume_position);
					}
					if (vInfo instanceof FileEntry) {
						menu.add(0, 6, 0, R.string.action_rename);
					}
					menu.add(0, 7, 0, R.string.action_remove);
					menu.add(0, 9, 0, R.string.action_properties);
				}
			}
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		App.logDebug("onDestroy() activity");
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware menu key opens submenu 100 directly. Before the menu exists, the key falls
		// through to default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (optionsMenu != null) {
				ViewConfiguration vc = ViewConfiguration.get(this);
				if (vc.hasPermanentMenuKey()) {
					optionsMenu.performIdentifierAction(100, 0);
					return true;
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (fInfo == null) return false;

		// Read once before dispatch; every case below acts on this path.
		String path = fInfo.getCurrentPath();

		// These ids match those added in onCreateOptionsMenu; id 0 exists only in landscape.
		switch (item.getItemId()) {

		case 0: // Play
			fInfo.playCurrent();
			return true;

		case 1:
			// Cases 1, 2 and 8 differ only in the two arguments passed to updateWatchState, and
			// each is followed by a SortSettings change notice.
			controller.updateWatchState(1, -1, path);
			SortSettings.getInstance().notifyChanged(false, new String[0]);
			return true;

		case 2:
			controller.updateWatchState(0, -1, path);
			SortSettings.getInstance().notifyChanged(false, new String[0]);
			return true;

		case 3:
			// Any earlier dialog with this tag is removed in the same transaction. The transaction
			// goes on the back stack, so Back dismisses the new dialog.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			Fragment prev = getFragmentManager().findFragmentByTag("add_to_playlist_dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);

			AddToPlaylistDialogFragment addToPlaylist = AddToPlaylistDialogFragment.newInstance(new String[] { path });
			addToPlaylist.show(ft, "add_to_playlist_dialog");
			return true;

		case 4:
			Intent identify = new Intent(this, IdentifyVideoActivity.class);
			identify.putExtra("path", path);
			startActivity(identify);
			return true;

		case 5:
			Intent find = new Intent(this, FindSubtitleActivity.class);
			find.putExtra("path", path);
			startActivity(find);
			return true;

		case 6:
			FragmentTransaction trans = getFragmentManager().beginTransaction();
			// Rename and remove share the tag "dialog", so opening either one replaces whichever
			// of the two is showing.
			Fragment rename = getFragmentManager().findFragmentByTag("dialog");
			if (rename != null) {
				trans.remove(rename);
			}
			trans.addToBackStack(null);

			RenameFileDialog dRename = RenameFileDialog.newInstance(path);
			dRename.show(trans, "dialog");
			return true;

		case 7:
			FragmentTransaction transa = getFragmentManager().beginTransaction();
			Fragment remove = getFragmentManager().findFragmentByTag("dialog");
			if (remove != null) {
				transa.remove(remove);
			}
			transa.addToBackStack(null);

			RemoveDialog dRemove = RemoveDialog.newInstance(false, path);
			dRemove.show(transa, "dialog");
			return true;

		case 8:
			controller.updateWatchState(-1, 0, path);
			SortSettings.getInstance().notifyChanged(false, new String[0]);
			return true;

		case 9:
			new PropertiesDialog(this, path).show();
			return true;

		case 10:
			Intent open = new Intent(Intent.ACTION_VIEW);
			// The raw path becomes a file URI typed as video/mp4 whatever the real container is.
			// The chooser lets the user pick the app.
			open.setDataAndType(Uri.parse("file://" + path), "video/mp4");
			startActivity(Intent.createChooser(open, getString(R.string.action_open_with)));
			return true;

		case 11:
			Intent edit = new Intent(this, EditInfoActivity.class);
			edit.putExtra("path", path);
			edit.putExtra("video_type", fInfo.getVideoType());
			// Two elements are expected here. The title sent is the action bar's current title,
			// which TitleUpdateListener may have replaced.
			String[] vInfo = fInfo.getInfoPair();
			edit.putExtra("title", getActionBar().getTitle());
			edit.putExtra("imdb_id", vInfo[0]);
			edit.putExtra("imdb_ep_id", vInfo[1]);
			startActivity(edit);
			return true;

		// The home arrow enabled in setActionBarTitle simply finishes this activity.
		case android.R.id.home:
			finish();
			return true;

		// Returning false for unknown ids lets the system handle them.
		default:
			return false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
