/*
 * Shows a playlist fragment under an action-bar drop-down of playlists. On creation it reuses or
 * adds the fragment, attaches a selection callback, and then either rebuilds the drop-down from
 * saved state or starts LoadPlaylistsTask to fetch the playlists. Picking a drop-down item pushes
 * that playlist and the list of all names into the fragment. The one exception is the selection
 * fired during a restore, which restoringNavigation suppresses. onSaveInstanceState writes the
 * "playlists" and "navigation_index" keys that setupNavigation reads back.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.database.PlaylistDatabase;
import development.mVideoPlayer.fragments.PlaylistFragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class PlaylistActivity extends Activity implements ActionBar.OnNavigationListener {

    PlaylistDatabase playlistStore;
    PlaylistFragment playlistFragment;
    PlaylistNavigationAdapter navigationAdapter;
    boolean restoringNavigation = false;
    private Menu menu;

    private View button;

    /**
     * Must run after setContentView, because setupNavigation looks up android.R.id.button1 in the
     * inflated layout.
     */
    private void initialize(Bundle extras) {
	setVolumeControlStream(AudioManager.STREAM_MUSIC);
	playlistStore = PlaylistDatabase.getInstance(this);
	// Looking the fragment up by its tag reuses the one the framework restored after a
	// configuration change; adding one unconditionally would stack a second copy.
	playlistFragment = (PlaylistFragment) getFragmentManager().findFragmentByTag("view_playlist");
	if (playlistFragment == null) {
	    playlistFragment = new PlaylistFragment();
	    getFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, playlistFragment, "view_playlist").commit();
	}
	// The callback is attached on both paths, so a reused fragment also reports to this activity
	// instance.
	playlistFragment.setCallback(new PlaylistSelectionListener(this));
	setupNavigation(extras);
    }

    private void setupNavigation(Bundle extras) {
	getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
	getActionBar().setDisplayHomeAsUpEnabled(true);
	button = findViewById(android.R.id.button1);
	button.setOnClickListener(new PlaylistButtonListener(this));
	// Orientation comes from getOrientationType's pixel comparison, and the button is hidden by
	// hiding its parent LinearLayout.
	if (getOrientationType() == Configuration.ORIENTATION_LANDSCAPE) {
	    ((LinearLayout) button.getParent()).setVisibility(View.GONE);
	}
	if (extras != null) {

	    final ArrayList playlists = extras.getParcelableArrayList("playlists");
	    final int index = extras.getInt("navigation_index");

	    // An empty saved list is treated like no saved state, so navigationAdapter stays null and
	    // a fresh load starts below.
	    if (playlists != null && !playlists.isEmpty()) {
		// setSelectedNavigationItem fires onNavigationItemSelected; the flag makes that first
		// callback skip updating the fragment, and the callback clears it.
		restoringNavigation = true;
		navigationAdapter = new PlaylistNavigationAdapter(this, this, playlists);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setListNavigationCallbacks(navigationAdapter, this);
		getActionBar().setSelectedNavigationItem(index);
	    }
	}
	// Null when there was no saved state or the saved list was null or empty.
	if (navigationAdapter == null) {
	    new LoadPlaylistsTask(this).execute();
	}
    }

    /**
     * Compares pixel width with height, so equal sizes count as portrait; for example 1280x720
     * gives landscape and 720x1280 gives portrait.
     */
    public int getOrientationType() {
	return getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels ? Configuration.ORIENTATION_LANDSCAPE
		: Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_playlists);

	initialize(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	this.menu = menu;
	return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
	boolean consumed = false;
	// Handled here only after onCreateOptionsMenu has stored the menu and only on devices with a
	// hardware menu key; otherwise the default handling decides.
	if (keyCode == KeyEvent.KEYCODE_MENU && menu != null && ViewConfiguration.get(this).hasPermanentMenuKey()) {
	    menu.performIdentifierAction(5, 0);
	    consumed = true;
	} else {
	    consumed = super.onKeyUp(keyCode, event);
	}
	return consumed;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
	if (playlistFragment != null && !restoringNavigation) {
	    playlistFragment.updatePlaylist(navigationAdapter.getPlaylist(itemPosition), navigationAdapter.getPlaylistNames());
	}
	// Cleared on every call, so only the first selection after a restore is skipped.
	restoringNavigation = false;
	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	boolean processed = false;
	switch (item.getItemId()) {
	    case android.R.id.home:
		finish();
		processed = true;
		break;
	}
	if (!processed) {
	    processed = super.onOptionsItemSelected(item);
	}
	return processed;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	// Nothing is saved until the adapter exists, so recreation before that point starts the load
	// again.
	if (navigationAdapter != null) {
	    outState.putInt("navigation_index", getActionBar().getSelectedNavigationIndex());
	    outState.putParcelableArrayList("playlists", navigationAdapter.getPlaylists());
	}
    }

}
