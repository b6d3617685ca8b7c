/*
 * Checks IMDbSearchActivity against a search page served by the SiteServer from StandInSites. The
 * "query" extra drives the find request. The page's two titled result sections become list rows,
 * each section preceded by a header row, and clicking a result starts IMDbInfoActivity with that
 * title's id. The test polls until the list gets an adapter, because the page loads off the main
 * thread.
 */
package afzkl.development.mVideoPlayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.imdb.IMDbLink;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import sites.SiteServer;

/**
 * Searches through the stand-in site (StandInSites).
 */
@RunWith(RobolectricTestRunner.class)
public class IMDbSearchActivityTest {

	/**
	 * One result row; the format fills in the title id, the onclick index, the shown name and the
	 * year.
	 */
	private static final String ROW = "<tr><td><a href=\"/title/%s/\" onclick=\"(new Image()).src='/rg/find/%s';\">%s</a> (%s)</td></tr>";
	/**
	 * The first section holds one result and the second holds two, which gives the five rows
	 * counted below.
	 */
	static final String SEARCH_PAGE = "<html><head><title>IMDb Search</title></head><body>\n"
			+ "<p><b>Popular Titles</b> (Displaying 1 Result)<table>" + String.format(ROW, "tt0113277", "1", "Heat", "1995") + "</table> </p>\n"
			+ "<p><b>Titles (Exact Matches)</b> (Displaying 2 Results)<table>" + String.format(ROW, "tt0093164", "2", "Heat", "1986")
			+ String.format(ROW, "tt0325155", "3", "Heat", "1972") + "</table> </p>\n<script></script></body></html>";

	private SiteServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInSites.start();
	}

	@After
	public void tearDown() {
		StandInSites.stop(server);
	}

	@Test
	public void listsTheResultsInSectionsAndOpensTheTitle() throws Exception {
		server.put("akas.imdb.com/find?s=tt&q=Heat", SEARCH_PAGE);
		IMDbSearchActivity activity = Robolectric.buildActivity(IMDbSearchActivity.class,
				new Intent().putExtra("query", "Heat")).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.IMDbActivity_ListView);
		// Up to 100 polls at 50 ms, idling the main looper each time, until the results have been
		// put into the list.
		for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}

		assertEquals("GET akas.imdb.com/find?s=tt&q=Heat", server.requests().get(0));
		assertEquals("Search for: Heat", ((TextView) activity.findViewById(R.id.IMDbSearchActivity_Title_Text)).getText().toString());
		// header, 1 popular, header, 2 exact
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Popular Titles", list.getAdapter().getItem(0));
		// Position 3 is the first exact match, the 1986 one. Position 2 is the second header,
		// which is disabled so it can't be clicked.
		assertEquals("1986", ((IMDbLink) list.getAdapter().getItem(3)).getYear());
		assertTrue(!list.getAdapter().isEnabled(2));

		// Position 4 is the last row, the 1972 result, so its id is the one passed to the started
		// activity.
		list.performItemClick(null, 4, 4);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(IMDbInfoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("tt0325155", started.getStringExtra(IMDbInfoActivity.INTENT_IMDB_ID));
	}
}
