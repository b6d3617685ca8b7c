/*
 * Tests identifying a library video through IMDb answers from a local SiteServer. The first test
 * lets IdentifyFragment search from the file name, picks the TV series from the results, and
 * expects the video stored as an episode of that series. The second starts IdentifyVideoActivity,
 * then runs a search from the search box that finds nothing, and expects the empty text, an open
 * activity and an unchanged video type.
 */
package development.mVideoPlayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import afzkl.development.mVideoPlayer.data_objects.EpisodeItem;
import afzkl.development.mVideoPlayer.database.VideoDatabase;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import app.development.mVideoPlayer.activities.IdentifyVideoActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sites.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class IdentifyFragmentTest {

	@After
	public void reset() throws Exception {
		LibraryHost.resetStores();
	}

	@Test
	public void searchesTheNameAndStoresTheChosenSeriesAsThisEpisode() throws Exception {
		// The episodes reply lists episode 4 under season token 1, matching the S01E04 in this
		// name, and that is the episode expected in the database.
		String path = "/sdcard/Series/Lost.S01E04.HDTV.mp4";
		LibraryHost.addVideo(path, 2, null, -1, -1);
		// Two titles named Lost; only the second is a tv_series, and rows read as the title
		// followed by the year in brackets.
		SiteServer sites = SiteServer.start()
				.put("app.imdb.com/find", "{\"data\":{\"results\":[{\"label\":\"Search results\",\"list\":["
						+ "{\"type\":\"feature\",\"tconst\":\"tt9000001\",\"title\":\"Lost\",\"year\":\"2001\"},"
						+ "{\"type\":\"tv_series\",\"tconst\":\"tt0411008\",\"title\":\"Lost\",\"year\":\"2004\"}]}]}}")
				.put("app.imdb.com/title/maindetails?tconst=tt0411008", "{\"data\":{\"title\":\"Lost\",\"year\":\"2004\"}}")
				.put("app.imdb.com/title/episodes", "{\"data\":{\"seasons\":[{\"token\":\"1\",\"list\":[{\"tconst\":\"tt0636289\","
						+ "\"title\":\"Walkabout\",\"episode\":4,\"release_date\":{\"normal\":\"13 October 2004\"}}]}]}}")
				.put("app.imdb.com/title/maindetails?tconst=tt0636289", "{\"data\":{\"title\":\"Walkabout\"}}");
		try {
			final LibraryHost host = Robolectric.setupActivity(LibraryHost.class);
			final IdentifyFragment f = IdentifyFragment.newInstance(path);
			host.show(f);
			assertEquals("Lost", f.getQuery());
			final ListView list = (ListView) f.getView().findViewById(android.R.id.list);
			LibraryHost.waitFor(() -> list.getCount() == 2);
			assertEquals("Lost (2004)", list.getAdapter().getItem(1));

			// Choosing the series fetches its details and episodes; the fragment ends by calling
			// onCloseScreen, which LibraryHost records as "delete identify_video".
			list.performItemClick(null, 1, 0);
			LibraryHost.waitFor(() -> host.calls.contains("delete identify_video"));
		} finally {
			sites.stop();
		}
		// Reads back the episodes stored for the series id to find this video's row.
		ArrayList episodes = VideoDatabase.getInstance(RuntimeEnvironment.getApplication())
				.getTvEpisodes("tt0411008", 1, 8, 0, true);
		assertEquals(1, episodes.size());
		EpisodeItem episode = (EpisodeItem) episodes.get(0);
		assertEquals(path, episode.path);
		assertEquals(4, episode.episode);
		assertEquals("Walkabout", episode.episodeTitle);
	}

	@Test
	public void searchFromTheSearchBoxWithNoMatchSaysSoAndChangesNothing() throws Exception {
		// From this name the automatic search sends only "Serenity", as the first recorded request
		// shows.
		String path = "/sdcard/Movies/Serenity.2005-GRP.avi";
		LibraryHost.addVideo(path, 2, null, -1, -1);
		SiteServer sites = SiteServer.start()
				.put("app.imdb.com/find?q=Nothing+like+it", "{\"data\":{\"results\":[]}}");
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), IdentifyVideoActivity.class)
					.putExtra("path", path);
			ActivityController<IdentifyVideoActivity> controller = Robolectric
					.buildActivity(IdentifyVideoActivity.class, intent).setup();
			IdentifyVideoActivity activity = controller.get();
			final IdentifyFragment f = (IdentifyFragment) activity.getFragmentManager().findFragmentByTag("identify_video");
			final TextView empty = (TextView) f.getView().findViewById(android.R.id.empty);
			// Text in the empty view means the automatic search has finished.
			LibraryHost.waitFor(() -> empty.getText().length() > 0);
			assertEquals("GET app.imdb.com/find?q=Serenity", sites.requests().get(0));

			controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Nothing like it"));
			// The new intent sets the query at once, before any request completes.
			assertEquals("Nothing like it", f.getQuery());
			// Spaces in the query are sent as + signs.
			LibraryHost.waitFor(() -> sites.requests().contains("GET app.imdb.com/find?q=Nothing+like+it")
					&& empty.getText().length() > 0);
			assertEquals("No titles found", empty.getText().toString());
			assertEquals(0, ((ListView) f.getView().findViewById(android.R.id.list)).getCount());
			// A search without matches leaves the activity open.
			assertFalse(activity.isFinishing());
		} finally {
			sites.stop();
		}
		Cursor c = VideoDatabase.getInstance(RuntimeEnvironment.getApplication()).getVideoByPath(path);
		c.moveToFirst();
		// The video keeps type 2, so nothing was identified.
		assertEquals(2, c.getInt(c.getColumnIndex("video_type")));
		c.close();
	}
}
