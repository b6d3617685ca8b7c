package development.mVideoPlayer.fragments;

import static development.mVideoPlayer.fragments.PlaylistFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.util.MediaUtils;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookmarksDialogFragmentTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	public static class Host extends Activity implements OnTimeSelectedListener {
		int selected = -1;

		@Override
		public void onTimeSelected(int millis) {
			selected = millis;
		}
	}

	private final Host host = Robolectric.buildActivity(Host.class).setup().get();

	private BookmarksDialogFragment open(String video, int position) throws Exception {
		final BookmarksDialogFragment f = BookmarksDialogFragment.newInstance(video, position);
		f.show(host.getFragmentManager(), "bookmarks_dialog");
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
		assertEquals("01:30", view(f, R.id.bookmark_timecode).getText().toString());
		view(f, R.id.bookmark_label).setText("Intro");
		f.getDialog().findViewById(R.id.btn_add).performClick();
		assertEquals(1, f.bookmarkList.getCount());
		f.dismiss();
		waitFor(() -> bkm.exists());
		assertEquals("90000;Intro", FileUtils.readFileToString(bkm, "UTF-8"));

		f = open(video, 0);
		assertEquals("1 bookmark", view(f, android.R.id.text1).getText().toString());
		f.adapter.getView(0, null, f.bookmarkList).findViewById(android.R.id.button1).performClick();
		assertEquals(0, f.bookmarkList.getCount());
		f.dismiss();
		waitFor(() -> !bkm.exists());
	}

	@Test
	public void tappingABookmarkSeeksThere() throws Exception {
		String video = new File(folder.getRoot(), "movie.mkv").getPath();
		FileUtils.writeStringToFile(new File(MediaUtils.getBookmarkPath(video)), "5000;Start\n3723000;Later", "UTF-8");

		BookmarksDialogFragment f = open(video, 0);
		assertEquals(2, f.bookmarkList.getCount());
		assertEquals("01:02:03", f.adapter.getBookmark(1).getTimecode());
		f.bookmarkList.performItemClick(null, 1, 0);
		assertEquals(3723000, host.selected);
	}

	@Test
	public void aTimecodeOutOfFormIsNotAdded() throws Exception {
		BookmarksDialogFragment f = open(new File(folder.getRoot(), "movie.avi").getPath(), 0);
		for (String timecode : new String[] { "5:30", "01:60", "24:00:00" }) {
			view(f, R.id.bookmark_timecode).setText(timecode);
			f.getDialog().findViewById(R.id.btn_add).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, f.bookmarkList.getCount());
		assertEquals(View.VISIBLE, f.getDialog().findViewById(android.R.id.empty).getVisibility());
	}
}
