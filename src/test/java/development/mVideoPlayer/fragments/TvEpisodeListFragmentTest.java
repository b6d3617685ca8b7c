/*
 * Robolectric test that goes from TvShowsFragment to TvEpisodeListFragment. Two episodes of one
 * show id are added out of order. The shows list must fold them into a single row whose tap the
 * host records. A second host then shows the episode list, whose tap plays the season's files by
 * path in episode order.
 */
package development.mVideoPlayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TvEpisodeListFragmentTest {

	@After
	public void reset() throws Exception {
		LibraryHost.resetStores();
	}

	@Test
	public void showListOpensTheEpisodesWhichPlayByFilePath() throws Exception {
		// Episode 2 is added before episode 1, yet the played list below has e01 before e02.
		LibraryHost.addVideo("/sdcard/Series/Lost.s01e02.avi", 1, "tt9", 1, 2);
		LibraryHost.addVideo("/sdcard/Series/Lost.s01e01.avi", 1, "tt9", 1, 1);

		LibraryHost host = Robolectric.setupActivity(LibraryHost.class);
		final TvShowsFragment shows = TvShowsFragment.newInstance();
		host.show(shows);
		// Both rows share the show id tt9, so the shows list has a single row.
		LibraryHost.waitFor(() -> shows.getAdapter() != null && shows.getAdapter().getCount() == 1);
		shows.getListView().performItemClick(null, 0, 0);
		// The tap reaches the host as its first call, carrying the title Show tt9 and the id tt9.
		assertEquals("rename Show tt9 tt9", host.calls.get(0));

		// A second host keeps the episode list's calls and played paths apart from those of the
		// shows host.
		LibraryHost host2 = Robolectric.setupActivity(LibraryHost.class);
		final TvEpisodeListFragment episodes = TvEpisodeListFragment.newInstance("tt9");
		host2.show(episodes);
		// a season header and its two episodes
		LibraryHost.waitFor(() -> episodes.getAdapter() != null && episodes.getAdapter().getCount() == 3);
		ListView list = episodes.getListView();
		// the show's details fill the list header
		TextView title = (TextView) list.findViewById(android.R.id.title);
		assertEquals("Show tt9", title.getText().toString());

		// list row 0 is the show header, 1 the season header, 2 the first episode
		list.performItemClick(null, 2, 0);
		assertEquals(Arrays.asList("/sdcard/Series/Lost.s01e01.avi", "/sdcard/Series/Lost.s01e02.avi"),
				host2.played);
		// List row 2 plays index 0 of the played list, because rows 0 and 1 are the show and
		// season headers, and the playback carries type 2.
		assertEquals(0, host2.playExtras.getInt("index"));
		assertEquals(2, host2.playExtras.getInt("type"));
		assertTrue(host2.calls.contains("play 0"));
	}
}
