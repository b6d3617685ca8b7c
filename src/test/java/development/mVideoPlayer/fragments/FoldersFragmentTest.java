/*
 * Seeds three videos in two folders, checks the folder list's row count and per-folder video
 * count, and that tapping a folder reports it to the host; then a VideosFragment limited to one
 * folder must play that folder's videos starting from the tapped one.
 */
package development.mVideoPlayer.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoldersFragmentTest {

	@After
	public void reset() throws Exception {
		LibraryHost.resetStores();
	}

	@Test
	public void folderOpensItsVideosWhichPlayFromTheTappedOne() throws Exception {
		LibraryHost.addVideo("/sdcard/Clips/a.mp4", 2, null, -1, -1);
		LibraryHost.addVideo("/sdcard/Clips/b.mp4", 2, null, -1, -1);
		// Only two distinct folders, so the folder list has two rows, the first holding two
		// videos.
		LibraryHost.addVideo("/sdcard/Other/c.mp4", 2, null, -1, -1);

		LibraryHost host = Robolectric.setupActivity(LibraryHost.class);
		final FoldersFragment folders = FoldersFragment.newInstance();
		host.show(folders);
		LibraryHost.waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 2);
		TextView count = (TextView) folders.getAdapter().getView(0, null, folders.getListView())
				.findViewById(android.R.id.text1);
		assertEquals("2 videos", count.getText().toString());
		folders.getListView().performItemClick(null, 0, 0);
		// LibraryHost records onOpenFolder as "details" followed by the folder name and its path.
		assertEquals("details Clips /sdcard/Clips", host.calls.get(0));

		LibraryHost host2 = Robolectric.setupActivity(LibraryHost.class);
		final VideosFragment videos = VideosFragment.newInstance();
		videos.setFolder("/sdcard/Clips", false);
		host2.show(videos);
		LibraryHost.waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == 2);
		videos.getListView().performItemClick(null, 1, 0);
		assertEquals(Arrays.asList("/sdcard/Clips/a.mp4", "/sdcard/Clips/b.mp4"), host2.played);
		// The whole folder is the playlist and the tapped position 1 becomes the index.
		assertEquals(1, host2.playExtras.getInt("index"));
		assertEquals(4, host2.playExtras.getInt("type"));
	}
}
