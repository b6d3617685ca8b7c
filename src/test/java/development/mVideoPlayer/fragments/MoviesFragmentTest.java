/*
 * Robolectric tests of MoviesFragment against a library seeded through LibraryHost.addVideo. Each
 * test shows the fragment in a LibraryHost activity and polls until the adapter has loaded. It
 * then drives taps and reads back what the host recorded in played, playExtras and calls. The
 * first test covers the phone list, where a tap hands over every movie path with the tapped index,
 * resume point and watched flag. The second, under a tablet qualifier, checks that a pending first
 * item opens by itself and that a long press plays.
 */
package development.mVideoPlayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import afzkl.development.mVideoPlayer.database.VideoDatabase;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MoviesFragmentTest {

	/**
	 * JUnit runs this after every test, even a failed one, so rows seeded by one test never reach
	 * the next test's library.
	 */
	@After
	public void reset() throws Exception {
		LibraryHost.resetStores();
	}

	@Test
	public void listsMoviesAndPlaysTheTappedOneWithItsWatchedFlag() throws Exception {
		LibraryHost.addVideo("/sdcard/Movies/Alien.avi", 0, "tt1", -1, -1);
		LibraryHost.addVideo("/sdcard/Movies/Heat.avi", 0, "tt2", -1, -1);
		// The third row has type 1 with a season and episode, and it must stay out of the movie
		// list: the wait below expects exactly 2 rows, Alien and Heat.
		LibraryHost.addVideo("/sdcard/Series/s01e01.avi", 1, "tt3", 1, 1);
		// watched, and stopped at 5 s before that
		VideoDatabase.getInstance(RuntimeEnvironment.getApplication()).updateWatchState(1, 5000,
				"/sdcard/Movies/Heat.avi");

		LibraryHost host = Robolectric.setupActivity(LibraryHost.class);
		final MoviesFragment f = MoviesFragment.newInstance();
		host.show(f);
		// Loading finishes later, so the test polls until the adapter exists and holds the two
		// movies.
		LibraryHost.waitFor(() -> f.getAdapter() != null && f.getAdapter().getCount() == 2);

		ListView list = f.getListView();
		// The list is measured and laid out at 480 by 2000 before its row view is built.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		// Position 1 is Heat, so the movies are ordered Alien then Heat, and the row title is
		// built from the file name.
		TextView title = (TextView) list.getAdapter().getView(1, null, list).findViewById(android.R.id.title);
		assertEquals("Title of Heat.avi", title.getText().toString());

		// A null view with position 1 fires the list's item click listener as a tap on Heat would.
		list.performItemClick(null, 1, 0);
		assertEquals(Arrays.asList("/sdcard/Movies/Alien.avi", "/sdcard/Movies/Heat.avi"), host.played);
		assertEquals(1, host.playExtras.getInt("index"));
		// resume is the 5000 ms passed to updateWatchState, and watched follows from its first
		// argument, 1.
		assertEquals(5000, host.playExtras.getInt("resume"));
		assertTrue(host.playExtras.getBoolean("watched"));
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void tabletGridOpensTheFirstMovieAndPlaysOnLongPress() throws Exception {
		LibraryHost.addVideo("/sdcard/Movies/Alien.avi", 0, "tt1", -1, -1);
		LibraryHost.addVideo("/sdcard/Movies/Heat.avi", 0, "tt2", -1, -1);
		LibraryHost host = Robolectric.setupActivity(LibraryHost.class);
		final MoviesFragment f = MoviesFragment.newInstance();
		// With the first item pending, the fragment opens position 0 on its own once loaded, which
		// the host records as "play 0".
		f.setFirstItemPending(true);
		host.show(f);
		LibraryHost.waitFor(() -> host.calls.contains("play 0"));
		assertEquals(0, host.playExtras.getInt("index"));

		GridView grid = (GridView) f.adapterView;
		// The long press on position 1 adds "play 2" to calls, and playExtras now carries index 1.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 0);
		assertEquals(Arrays.asList("play 0", "play 2"), host.calls);
		assertEquals(1, host.playExtras.getInt("index"));
	}
}
