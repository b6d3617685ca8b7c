/*
 * Exercises BookmarksDialogFragment under Robolectric as it lists, adds, removes, imports and
 * exports the bookmarks kept in the file that MediaUtils.getBookmarkPath names for a video. Most
 * tests show the dialog on the Host activity through open, which waits until the adapter is set.
 * One test opens the dialog from VideoPlayerActivity's menu instead. The tests write bookmark
 * files as one time;label pair per line, or wait for the dialog to write or delete the file after
 * dismissal.
 */
package development.mVideoPlayer.fragments;

import static development.mVideoPlayer.fragments.PlaylistFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.util.MediaUtils;
import afzkl.development.mVideoPlayer.views.ListMenuPopup;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.development.mVideoPlayer.activities.VideoPlayerActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BookmarksDialogFragmentTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Host activity implementing both listener interfaces the dialog reports to. Only the chosen
	 * time is recorded, with -1 meaning none has arrived.
	 */
	public static class Host extends Activity implements OnTimeSelectedListener, OnFileSelectedListener {
		int selected = -1;

		@Override
		public void onFileSelected(int requestCode, File file) {
		}

		@Override
		public void onTimeSelected(int millis) {
			selected = millis;
		}
	}

	/**
	 * Built as a field, so each test instance gets its own started host.
	 */
	private final Host host = Robolectric.buildActivity(Host.class).setup().get();

	private BookmarksDialogFragment open(String video, int position) throws Exception {
		final BookmarksDialogFragment f = BookmarksDialogFragment.newInstance(video, position);
		f.show(host.getFragmentManager(), "bookmarks_dialog");
		// executePendingTransactions makes show take effect now so getDialog works. waitFor then
		// blocks until the adapter is set, which the tests treat as the bookmarks having loaded.
		host.getFragmentManager().executePendingTransactions();
		waitFor(() -> f.adapter != null);
		return f;
	}

	private TextView view(BookmarksDialogFragment f, int id) {
		return (TextView) f.getDialog().findViewById(id);
	}

	@Test
	public void savesListsAndRemovesBookmarks() throws Exception {
		String video = new File(folder.getRoot(), "movie.mp4").getPath();
		final File bkm = new File(MediaUtils.getBookmarkPath(video));

		BookmarksDialogFragment f = open(video, 90000);
		// 90000 ms is 1 minute 30 seconds, shown as 01:30.
		assertEquals("01:30", view(f, R.id.bookmark_timecode).getText().toString());
		view(f, R.id.bookmark_label).setText("Intro");
		f.getDialog().findViewById(R.id.btn_add).performClick();
		assertEquals(1, f.bookmarkList.getCount());
		// Dismissal writes the bookmark file, polled for because it may appear after dismiss
		// returns. Its content is 90000;Intro, the milliseconds followed by the label.
		f.dismiss();
		waitFor(() -> bkm.exists());
		assertEquals("90000;Intro", FileUtils.readFileToString(bkm, "UTF-8"));

		f = open(video, 0);
		// Reopened at position 0, the dialog loads the saved bookmark from the file and counts it
		// in the header.
		assertEquals("1 bookmark", view(f, android.R.id.text1).getText().toString());
		f.adapter.getView(0, null, f.bookmarkList).findViewById(android.R.id.button1).performClick();
		assertEquals(0, f.bookmarkList.getCount());
		f.dismiss();
		// Removing the last bookmark and dismissing deletes the file rather than leaving it empty.
		waitFor(() -> !bkm.exists());
	}

	@Test
	public void tappingABookmarkSeeksThere() throws Exception {
		String video = new File(folder.getRoot(), "movie.mkv").getPath();
		FileUtils.writeStringToFile(new File(MediaUtils.getBookmarkPath(video)), "5000;Start\n3723000;Later", "UTF-8");

		BookmarksDialogFragment f = open(video, 0);
		assertEquals(2, f.bookmarkList.getCount());
		// 3723000 ms is 3723 seconds, that is 1 hour, 2 minutes and 3 seconds, so the timecode is
		// 01:02:03.
		assertEquals("01:02:03", f.adapter.getBookmark(1).getTimecode());
		f.bookmarkList.performItemClick(null, 1, 0);
		// Clicking the row reports its time in milliseconds to the host through onTimeSelected.
		assertEquals(3723000, host.selected);
	}

	@Test
	public void aTimecodeOutOfFormIsNotAdded() throws Exception {
		BookmarksDialogFragment f = open(new File(folder.getRoot(), "movie.avi").getPath(), 0);
		// Each of these timecodes is typed and submitted. None may become a bookmark, and the
		// empty view must stay visible.
		for (String timecode : new String[] { "5:30", "01:60", "24:00:00" }) {
			view(f, R.id.bookmark_timecode).setText(timecode);
			f.getDialog().findViewById(R.id.btn_add).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, f.bookmarkList.getCount());
		assertEquals(View.VISIBLE, f.getDialog().findViewById(android.R.id.empty).getVisibility());
	}

	@Test
	public void thePlayerAddsListsAndJumpsToABookmark() throws Exception {
		String video = folder.newFile("movie.mp4").getPath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(120000, 0));
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(video);
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
				new Intent().putStringArrayListExtra("video_paths", paths)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		player.seekToPosition(40000);
		shadowOf(Looper.getMainLooper()).idle();

		// Menu item 9 of the player opens the bookmarks dialog under the tag looked up below,
		// prefilled with the 40000 ms position as 00:40.
		shadowOf(player).clickMenuItem(9);
		player.getFragmentManager().executePendingTransactions();
		final BookmarksDialogFragment f =
				(BookmarksDialogFragment) player.getFragmentManager().findFragmentByTag("bookmarks_dialog");
		waitFor(() -> f.adapter != null);
		assertEquals("00:40", view(f, R.id.bookmark_timecode).getText().toString());
		f.getDialog().findViewById(R.id.btn_add).performClick();
		assertEquals(1, f.bookmarkList.getCount());

		player.seekToPosition(0);
		// The player was moved back to 0 first, so a position of 40000 or more after the click
		// shows the bookmark's seek.
		f.bookmarkList.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isPlaying());
		assertTrue(player.getCurrentPosition() >= 40000);
	}

	@Test
	public void theMenuExportsAndImportsBookmarkFiles() throws Exception {
		String video = new File(folder.getRoot(), "movie.mp4").getPath();
		FileUtils.writeStringToFile(new File(MediaUtils.getBookmarkPath(video)), "5000;Start", "UTF-8");
		FileUtils.writeStringToFile(folder.newFile("other.bkm"), "7000;Saved", "UTF-8");
		final BookmarksDialogFragment f = open(video, 0);
		// A popup is built by hand with item 0 as import and item 1 as export, so the listener can
		// be driven by position without showing a menu.
		ListMenuPopup menu = new ListMenuPopup(host, f.getDialog().findViewById(android.R.id.button1));
		menu.addItem(0, "import");
		menu.addItem(1, "export");
		BookmarksMenuClickListener items = new BookmarksMenuClickListener(f, menu);

		items.onItemClick(null, null, 1, 1);
		// The export is expected at the root of external storage, under the same file name as the
		// video's bookmark file.
		final File exported = new File(Environment.getExternalStorageDirectory(),
				new File(MediaUtils.getBookmarkPath(video)).getName());
		waitFor(() -> exported.exists());
		assertEquals("5000;Start", FileUtils.readFileToString(exported, "UTF-8").trim());

		items.onItemClick(null, null, 0, 0);
		host.getFragmentManager().executePendingTransactions();
		FileBrowserDialog browser = (FileBrowserDialog) host.getFragmentManager().findFragmentByTag("file_dialog");
		final ListView files = (ListView) browser.getView().findViewById(android.R.id.list);
		waitFor(() -> files.getAdapter() != null && files.getAdapter().getCount() > 0);
		// Entries whose file is null are skipped. Clicking the other.bkm entry imports its
		// bookmark, after which the list holds two with 7000 ms at index 1.
		for (int i = 0; i < files.getAdapter().getCount(); i++)
			if (((FileItem) files.getAdapter().getItem(i)).file != null
					&& ((FileItem) files.getAdapter().getItem(i)).file.getName().equals("other.bkm"))
				browser.onItemClick(files, null, i, i);
		waitFor(() -> f.bookmarkList.getCount() == 2);
		assertEquals(7000, f.adapter.getBookmark(1).getTimeMillis());
	}
}
