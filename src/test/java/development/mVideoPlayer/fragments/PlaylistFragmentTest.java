/*
 * Robolectric tests for making playlists and for the playlists screen, with results read straight
 * back from PlaylistDatabase. Helpers open the add-to-playlist and other dialog fragments, tap OK,
 * and pick a list in the PlaylistActivity action bar navigation. Each helper waits on the main
 * looper because results do not arrive at once. The main test takes one playlist through creation,
 * adding, a drag reorder, play intents, removal, rename and delete. The other two tests cover the
 * last-played automatic list and the check against a new-playlist name already in use.
 */
package development.mVideoPlayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import afzkl.development.mVideoPlayer.data_objects.MediaItem;
import afzkl.development.mVideoPlayer.data_objects.Playlist;
import afzkl.development.mVideoPlayer.database.DatabaseHelper;
import afzkl.development.mVideoPlayer.database.PlaylistDatabase;
import afzkl.development.mVideoPlayer.database.Singletons;
import afzkl.development.mVideoPlayer.database.VideoDatabase;
import app.development.mVideoPlayer.activities.PlaylistActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaylistFragmentTest {

	/**
	 * JUnit builds a new test object for each test, so this runs after the previous test's reset
	 * and picks up a fresh singleton shared with the fragments.
	 */
	private final PlaylistDatabase db = PlaylistDatabase.getInstance(RuntimeEnvironment.getApplication());

	/** The databases are singletons: drop them so the next test starts with its own file. */
	@After
	public void resetDatabases() throws Exception {
		Singletons.reset(PlaylistDatabase.class, VideoDatabase.class, DatabaseHelper.class);
	}

	/**
	 * Checks up to 300 times, 10 ms apart, so the wait is at least about 3 s. Before each sleep it
	 * runs the queued main-looper tasks. The final assertTrue fails the test if done is still
	 * false.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}

	/**
	 * Only the name in this Playlist carries test data. Paths come back in stored order, and a
	 * name that no longer exists gives an empty list, which the rename step relies on.
	 */
	private ArrayList<String> entryPaths(String name) {
		ArrayList<String> paths = new ArrayList<String>();
		for (Object o : db.getPlaylistEntries(new Playlist(name, 0, 0)))
			paths.add(((MediaItem) o).path);
		return paths;
	}

	/**
	 * Waits until the navigation has an entry at position, selects it, then waits for an adapter
	 * and a visible list, that is, for the chosen playlist to have loaded.
	 */
	private static PlaylistFragment showPlaylist(PlaylistActivity activity, final int position) throws Exception {
		final PlaylistFragment fragment = (PlaylistFragment) activity.getFragmentManager().findFragmentByTag("view_playlist");
		waitFor(() -> activity.getActionBar().getNavigationItemCount() > position);
		activity.getActionBar().setSelectedNavigationItem(position);
		waitFor(() -> fragment.adapter != null && fragment.listView.getVisibility() == View.VISIBLE);
		return fragment;
	}

	private static void clickOk(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the dialog's shadow so a test can tap a row by index: row 0 is "New playlist", and
	 * later rows are existing playlists.
	 */
	private static ShadowAlertDialog addToPlaylist(Activity host, String... paths) throws Exception {
		final AddToPlaylistDialogFragment add = AddToPlaylistDialogFragment.newInstance(paths);
		add.show(host.getFragmentManager(), "add_to_playlist_dialog");
		// Runs the show transaction now, so getDialog below is not null.
		host.getFragmentManager().executePendingTransactions();
		waitFor(() -> add.adapter.playlists != null);
		return shadowOf((AlertDialog) add.getDialog());
	}

	/**
	 * Pending transactions are flushed first, so a dialog fragment just shown by a click can be
	 * found by its tag.
	 */
	private static AlertDialog dialog(Activity activity, String tag) {
		activity.getFragmentManager().executePendingTransactions();
		return (AlertDialog) ((android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	@Test
	public void createAddReorderRemoveRenameAndDeleteAPlaylist() throws Exception {
		// "Add to playlist" for two videos, the "New playlist" row and OK; then a third video to that row
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		addToPlaylist(host, "/videos/a.mp4", "/videos/b.mp4").clickOnItem(0);
		// The reset leaves no playlists, so the proposed name counts from 1.
		AlertDialog newDialog = dialog(host, "new_playlist_dialog");
		assertEquals("New playlist 1", ((EditText) newDialog.findViewById(android.R.id.input)).getText().toString());
		clickOk(newDialog);
		waitFor(() -> entryPaths("New playlist 1").size() == 2);
		// Row 1 is now the playlist just made, right after the New playlist row.
		addToPlaylist(host, "/videos/c.mp4").clickOnItem(1);
		waitFor(() -> entryPaths("New playlist 1").size() == 3);

		// the playlists screen lists the three automatic lists, then this one with its videos
		final PlaylistActivity activity = Robolectric.buildActivity(PlaylistActivity.class).setup().get();
		// Position 3 follows the three automatic lists at 0, 1 and 2.
		final PlaylistFragment fragment = showPlaylist(activity, 3);
		assertEquals("New playlist 1", fragment.adapter.getPlaylist().getName());
		assertEquals(3, fragment.listView.getCount());

		// drag c to the top
		((DragSortListView.DropListener) fragment.listView.getInputAdapter()).drop(2, 0);
		// drop(2, 0) moves c from last to first, so a, b, c becomes c, a, b. The adapter changes
		// at once and the database later, which the wait and the check of b at index 2 confirm.
		assertEquals("/videos/c.mp4", fragment.adapter.getItemAt(0).path);
		waitFor(() -> entryPaths("New playlist 1").get(0).equals("/videos/c.mp4"));
		assertEquals("/videos/b.mp4", entryPaths("New playlist 1").get(2));

		// a tap plays the list from that row, the play button from the first
		fragment.listView.performItemClick(null, 1, 0);
		// A tap on row 1 starts the player with index_start 1 and the adapter's full path list c,
		// a, b.
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(1, play.getIntExtra("index_start", -1));
		assertEquals(fragment.adapter.getPaths(), play.getStringArrayListExtra("video_paths"));
		// The play button starts the same list from index 0.
		activity.findViewById(android.R.id.button1).performClick();
		assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("index_start", -1));

		// remove the checked row "c"
		fragment.listView.setItemChecked(0, true);
		// After the drag row 0 holds c, so removing it leaves a then b in both the database and
		// the adapter.
		fragment.removeChecked(fragment.listView.getCheckedItemPositions());
		waitFor(() -> entryPaths("New playlist 1").size() == 2);
		assertEquals("/videos/a.mp4", entryPaths("New playlist 1").get(0));
		assertEquals(2, fragment.adapter.getCount());

		// rename through the menu
		shadowOf(activity).clickMenuItem(2);
		// Menu item 2 opens rename and item 1 delete. OK moves both entries to the new name and
		// leaves none under the old one.
		AlertDialog rename = dialog(activity, "rename_dialog");
		((EditText) rename.findViewById(android.R.id.input)).setText("Road trip");
		clickOk(rename);
		assertEquals(2, entryPaths("Road trip").size());
		assertTrue(entryPaths("New playlist 1").isEmpty());

		// delete through the menu
		shadowOf(activity).clickMenuItem(1);
		clickOk(dialog(activity, "delete_dialog"));
		// With its only user playlist deleted, getPlaylists(false) returns nothing.
		assertTrue(db.getPlaylists(false).isEmpty());
	}

	@Test
	public void lastPlayedListShowsTheVideoPlayedLast() throws Exception {
		// The rows are written to the table directly. "/videos/" is 8 characters, so
		// "/videos/b.mp4" gives the title b from index 8 to 9 and the filename b.mp4 from index 8
		// on.
		for (String path : new String[] { "/videos/a.mp4", "/videos/b.mp4", "/videos/c.mp4" }) {
			ContentValues v = new ContentValues();
			v.put("path", path);
			v.put("title", path.substring(8, 9));
			v.put("filename", path.substring(8));
			v.put("folder", "/videos");
			v.put("folder_name", "videos");
			DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("table_videos", null, v);
		}
		// Only b is marked as played last.
		VideoDatabase.getInstance(RuntimeEnvironment.getApplication()).updateLastPlayed("/videos/b.mp4");

		PlaylistActivity activity = Robolectric.buildActivity(PlaylistActivity.class).setup().get();
		PlaylistFragment fragment = showPlaylist(activity, 0);
		// Navigation position 0 is a list of type 1 that shows all three videos with b, the one
		// played last, first.
		assertEquals(1, fragment.adapter.getPlaylist().getType());
		assertEquals(3, fragment.adapter.getCount());
		assertEquals("/videos/b.mp4", fragment.adapter.getItemAt(0).path);
	}

	@Test
	public void aNameInUseDisablesOk() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The first array holds the names in use and the second the paths to add.
		NewPlaylistDialogFragment.newInstance(new String[] { "New playlist 1", "Road trip" }, new String[] { "/videos/a.mp4" })
				.show(host.getFragmentManager(), "new_playlist_dialog");
		AlertDialog d = dialog(host, "new_playlist_dialog");
		EditText name = (EditText) d.findViewById(android.R.id.input);
		// the proposed name counts up past the names in use
		assertEquals("New playlist 2", name.getText().toString());
		assertTrue(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

		// A name equal to one in use disables OK and shows the message view. A free name enables
		// OK again and hides the message.
		name.setText("Road trip");
		assertFalse(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		assertEquals(View.VISIBLE, d.findViewById(android.R.id.message).getVisibility());

		name.setText("Road trip 2");
		assertTrue(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		assertEquals(View.GONE, d.findViewById(android.R.id.message).getVisibility());
	}
}
