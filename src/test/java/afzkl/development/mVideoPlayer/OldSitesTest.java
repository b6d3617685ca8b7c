/*
 * Runs the subtitle search, latest-subtitles and IMDb screens and their parsers against a local
 * SiteServer that answers registered paths with fixed pages. The host names must resolve to the
 * loopback address, which startServer checks first. All tests in the class share the server, and
 * tests that need more pages register them with put before fetching. The screens fetch in the
 * background, so tests poll with waitFor until a progress dialog closes or a list fills.
 */
package afzkl.development.mVideoPlayer;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import java.net.BindException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import sites.SiteServer;

/**
 * The old version's subtitle search, latest subtitles and IMDb screens, and the rules of their
 * parsers, against the stand-in site server (host names from stubs/sites/hosts, set in pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class OldSitesTest {

	static final String SITE = "www.subtitlesource.org";
	static SiteServer server;

	/**
	 * The title is escaped twice: SAX reads &amp;#39; as the text &#39;, which the parser must
	 * then turn into an apostrophe. The second sub has no title, imdb, season or episode.
	 */
	static final String SEARCH = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><subtitlesource><xmlsearch>"
			+ "<sub><title>Grey&amp;#39;s Anatomy</title><imdb>0413573</imdb><id>111</id><language>English</language>"
			+ "<releasename>Greys.S01E01</releasename><season>1</season><episode>1</episode></sub>"
			+ "<sub><id>112</id><language>Swedish</language><releasename>Greys.S01E02</releasename></sub>"
			+ "</xmlsearch></subtitlesource>";

	/**
	 * Item titles have the form "language - name". The first description holds a poster path whose
	 * number becomes the IMDb id; the second has no poster.
	 */
	static final String RSS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>Latest</title>"
			+ "<item><title>English - Dexter S01E01</title><link>http://www.subtitlesource.org/subs/555/Dexter.S01E01</link>"
			+ "<description>&lt;img src=\"http://www.subtitlesource.org/none.jpg\"&gt; &lt;a href=\"/poster/0773262.jpg\"&gt;</description></item>"
			+ "<item><title>Swedish - Lost S02E03</title><link>http://www.subtitlesource.org/subs/556/Lost</link>"
			+ "<description>no poster</description></item></channel></rss>";

	/**
	 * A page with genre, director, rating and votes, languages, runtime and plot, but no plot
	 * keywords or poster.
	 */
	static final String IMDB = "<html><head><title>Dexter (2006)</title></head><body>"
			+ "<a href=\"/Sections/Genres/Drama/\">Drama</a> | <a href=\"/Sections/Genres/Crime/\">Crime</a> <a href=\"x\">more</a>"
			+ "<a onclick=\"'x';\">Michael Cuesta</a><br/><b>8.8/10</b> <a href=\"r\">123,456 votes</a>"
			+ "<a href=\"/Sections/Languages/English/\">English</a> <a href=\"/Sections/Languages/Spanish/\">Spanish</a>"
			+ "<h5>Runtime:</h5> <div class=\"info-content\">55 min</div>"
			+ "<h5>Plot:</h5> A forensic expert hunts killers. <a class=\"more\">more</a></div></body></html>";

	@BeforeClass
	public static void startServer() throws Exception {
		// The site's name must lead to this machine (-Djdk.net.hosts.file in pom.xml).
		assertTrue(java.net.InetAddress.getByName(SITE).isLoopbackAddress());
		// Binding is retried every 500 ms while the port is taken, giving up after 122 attempts,
		// about a minute.
		for (int i = 0; server == null; i++) {
			try {
				server = SiteServer.start();
			} catch (BindException e) {
				if (i > 120) throw e;
				Thread.sleep(500);
			}
		}
		// Pages are keyed by host plus path, with no scheme.
		server.put(SITE + "/api/xmlsearch/greys/all/0", SEARCH).put(SITE + "/rss/0/english", RSS).put("imdb.com/title/tt0773262", IMDB);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Polls up to 250 times at 20 ms, idling the main looper between checks so queued UI work
	 * runs. It does not fail on timeout; the assertions after it do. The final idle runs work
	 * queued after the condition became true.
	 */
	static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 250 && !done.call(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void subtitleSearchListsResultsAgainAfterAPause() throws Exception {
		final ActivityController<Activity_SubtitleSearch> c = Robolectric.buildActivity(Activity_SubtitleSearch.class,
				new Intent().putExtra("releaseName", "greys")).setup();
		final Activity_SubtitleSearch s = c.get();
		waitFor(() -> !s.pd.isShowing());
		assertEquals(2, s.getListAdapter().getCount());
		assertEquals("Grey's Anatomy", s.SearchResult.get(0).getName());

		// After pause and resume, the old results are cleared by hand, so the second count of 2
		// can only come from the new search.
		c.pause().resume();
		s.SearchResult.clear();
		s.SearchField.setText("greys");
		s.SearchButton.performClick();
		waitFor(() -> !s.pd.isShowing());
		assertEquals(2, s.getListAdapter().getCount());
	}

	@Test
	public void searchResultIsDownloadedIntoTheDownloadFolder() throws Exception {
		final java.io.File folder = java.nio.file.Files.createTempDirectory("dl").toFile();
		// The body is 6 bytes long, so the wait below ends only once the whole file is written and
		// the download dialog has closed.
		server.put(SITE + "/download/zip/111", "PK-zip");
		final Activity_SubtitleSearch s = Robolectric.buildActivity(Activity_SubtitleSearch.class,
				new Intent().putExtra("releaseName", "greys")).setup().get();
		waitFor(() -> !s.pd.isShowing());
		// The saved file is named after the release name, Greys.S01E01.zip.
		s.downloadPath = folder.getPath();
		s.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(Activity_SubtitleSearch.CONTEXTMENU_DOWNLOAD) {
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return new android.widget.AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		final java.io.File zip = new java.io.File(folder, "Greys.S01E01.zip");
		waitFor(() -> zip.length() == 6 && !s.subPD.isShowing());
		assertEquals("PK-zip", new String(java.nio.file.Files.readAllBytes(zip.toPath())));
	}

	@Test
	public void latestSubtitlesListsTheFeedOfTheLanguage() throws Exception {
		final Activity_LatestSubtitles l = Robolectric.buildActivity(Activity_LatestSubtitles.class).setup().get();
		// Waits for the adapter to exist and hold both feed items.
		waitFor(() -> l.getListAdapter() != null && l.getListAdapter().getCount() == 2);
		assertEquals(2, l.getListAdapter().getCount());
		assertEquals("Dexter S01E01", l.ResultList.get(0).getTitle());
	}

	@Test
	public void imdbInfoShowsTheScrapedPage() throws Exception {
		final Activity_IMDbInfo i = Robolectric.buildActivity(Activity_IMDbInfo.class,
				new Intent().putExtra("IMDbLink", "http://imdb.com/title/tt0773262")).setup().get();
		waitFor(() -> !i.pd.isShowing());
		String text = i.text.getText().toString();
		assertTrue(text, text.contains("Dexter (2006)"));
		// Rating and vote count are joined as "8.8/10 (123,456 votes)".
		assertTrue(text, text.contains("8.8/10 (123,456 votes)"));
	}

	@Test
	public void searchFeedRowsCarryTheirLinksAndUnescapedNames() {
		Class_XmlParser xml = new Class_XmlParser("http://" + SITE + "/api/xmlsearch/greys/all/0");
		java.util.List<Object_SubtitleSearchRow> rows = xml.parse();
		assertNull(xml.errorMessage);
		// Links are built from the sub's id and imdb number: 111 gives /subs/111/<releasename> and
		// /download/zip/111, and 0413573 gives tt0413573.
		assertEquals("http://www.subtitlesource.org/subs/111/Greys.S01E01", rows.get(0).getSubLink());
		assertEquals("http://www.subtitlesource.org/download/zip/111", rows.get(0).getDownloadLink());
		assertEquals("http://imdb.com/title/tt0413573", rows.get(0).getIMDbLink());
		// A child missing from a sub keeps the value of the sub before it.
		assertEquals("Grey's Anatomy", rows.get(1).getName());
		assertEquals("Swedish", rows.get(1).getLanguage());

		// an escape that SAX itself must read stays escaped
		server.put(SITE + "/api/xmlsearch/law/all/0", SEARCH.replace("Grey&amp;#39;s Anatomy", "Law &amp; Order"));
		assertEquals("Law & Order", new Class_XmlParser("http://" + SITE + "/api/xmlsearch/law/all/0").parse().get(0).getName());

		// An unregistered path gives an empty list and sets errorMessage instead of throwing.
		Class_XmlParser missing = new Class_XmlParser("http://" + SITE + "/api/xmlsearch/none/all/0");
		assertTrue(missing.parse().isEmpty());
		assertEquals("Error While Fetching Data From Server", missing.errorMessage);
	}

	@Test
	public void rssItemsSplitLanguageAndBuildTheirLinks() throws Exception {
		// The language and title are split at " - ". The id 555 in the item link gives the
		// download link, and the number in the poster path gives the IMDb link; getPoster stays
		// null for this feed.
		java.util.List<Object_LatestSubtitlesRow> rows = new Class_RssXmlParser("http://" + SITE + "/rss/0/english").Parse();
		assertEquals(2, rows.size());
		assertEquals("English", rows.get(0).getLanguage());
		assertEquals("http://www.subtitlesource.org/download/zip/555", rows.get(0).getDownloadLink());
		assertEquals("http://imdb.com/title/tt0773262", rows.get(0).getIMDbLink());
		assertNull(rows.get(0).getPoster());
		assertEquals("Swedish", rows.get(1).getLanguage());
		assertEquals("Lost S02E03", rows.get(1).getTitle());
	}

	@Test
	public void imdbFieldsFallBackWhenThePageLacksThem() throws Exception {
		// Fields missing from the page fall back to "No Information Found", and Parse still
		// returns true.
		Class_IMDbParser p = new Class_IMDbParser();
		assertTrue(p.Parse("http://imdb.com/title/tt0773262"));
		assertEquals("Drama | Crime", p.getGenre());
		assertEquals("Michael Cuesta", p.getDirector());
		assertEquals("English, Spanish", p.getLanguage());
		assertEquals("55 min", p.getRuntime());
		assertEquals("A forensic expert hunts killers.", p.getPlot());
		assertEquals("No Information Found", p.getPlotKeywords());
		assertNull(p.getPoster());

		// The same parser is reused. A rating with no vote count is not reported, and the genre
		// from the earlier page is not carried over.
		server.put("imdb.com/title/tt1", "<title>X</title><b>7.0/10</b> no votes");
		assertTrue(p.Parse("http://imdb.com/title/tt1"));
		assertEquals("No Information Found", p.getRatings());
		assertEquals("No Information Found", p.getGenre());
	}
}
